// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class NodeAgentItem extends DataItem {
	public NodeAgentItem( String name ) {
		super( name );
	}
}
