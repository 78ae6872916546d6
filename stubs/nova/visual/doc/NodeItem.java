// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class NodeItem extends DataItem {
	public NodeItem( String name ) {
		super( name );
	}
}
