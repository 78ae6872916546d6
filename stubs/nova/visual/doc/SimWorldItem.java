// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class SimWorldItem extends DataItem {
	public SimWorldItem( String name ) {
		super( name );
	}
}
