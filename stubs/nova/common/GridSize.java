// Stand-in for the host: the size of a grid source.
package nova.common;

public class GridSize {
	public int rows, columns, cols;

	public GridSize( int rows, int columns ) {
		this.rows = rows;
		this.columns = columns;
		cols = columns;
	}
}
