// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class DataItem extends DocItem {
	public DataItem( String name ) {
		super( name, 0, null );
	}
}
