// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class NodeAgentLinkItem extends DocItem {
	public NodeAgentLinkItem( String name ) {
		super( name, 0, null );
	}
}
