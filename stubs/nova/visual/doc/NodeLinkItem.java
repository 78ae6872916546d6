// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class NodeLinkItem extends DocItem {
	public NodeLinkItem( String name ) {
		super( name, 0, null );
	}
}
