// Stand-in for the host: an agent placed by an item, with its colour value and size; ordered by id.
package nova.script.util;

public class AgentSpotter implements Comparable<AgentSpotter> {
	public int id;
	public int node;
	public double value;
	public double size;

	public AgentSpotter( int id, int node, double value, double size ) {
		this.id = id;
		this.node = node;
		this.value = value;
		this.size = size;
	}

	@Override
	public int compareTo( AgentSpotter o ) {
		return Integer.compare( id, o.id );
	}

	@Override
	public String toString() {
		return id + "@" + node + ":" + value + "/" + size;
	}
}
