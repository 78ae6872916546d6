// Stand-in for the host: a node of a network, with its weighted links to other nodes.
package nova.script.host;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Node {
	public int index;
	private final Map<Node, Double> out = new LinkedHashMap<>();

	public Node( int index ) {
		this.index = index;
	}

	public void connect( Node target, double weight ) {
		out.put( target, weight );
	}

	/** The nodes this node links to. */
	public Set<Node> keySetOut() {
		return out.keySet();
	}

	/** The weight of the link to the node with this index, 0 when there is none. */
	public double getConnectOut( int target ) {
		return out.entrySet().stream().filter( e -> e.getKey().index == target ).mapToDouble( Map.Entry::getValue ).findFirst().orElse( 0 );
	}
}
