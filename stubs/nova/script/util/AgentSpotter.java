// Stand-in for the host: an agent placed by an item (on a node, or at x, y), with its colour value and size;
// ordered by id.
package nova.script.util;

public class AgentSpotter implements Comparable<AgentSpotter> {
	public int id;
	public int node;
	public double value;
	public double size;
	public double x, y, color;

	public AgentSpotter( int id, int node, double value, double size ) {
		this.id = id;
		this.node = node;
		this.value = value;
		this.size = size;
	}

	public AgentSpotter( int id, double x, double y, double color, double size ) {
		this( id, -1, color, size );
		this.x = x;
		this.y = y;
		this.color = color;
	}

	@Override
	public int compareTo( AgentSpotter o ) {
		return Integer.compare( id, o.id );
	}

	@Override
	public String toString() {
		return node >= 0 ? id + "@" + node + ":" + value + "/" + size : id + "@(" + x + "," + y + "):" + color + "/" + size;
	}
}
