// Stand-in for the host: the kind of item a source on a port stands for.
package nova.visual.doc;

public class CellMatrixItem extends DataItem {
	public CellMatrixItem( String name ) {
		super( name );
	}
}
