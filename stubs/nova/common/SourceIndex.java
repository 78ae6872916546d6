// Stand-in for the host: the key of one source of a port, a grid cell (row, column) or an index.
package nova.common;

public class SourceIndex {
	private final int row, column;

	public SourceIndex( int row, int column ) {
		this.row = row;
		this.column = column;
	}

	public SourceIndex( int index ) {
		this( index, 0 );
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getCol() {
		return column;
	}

	public int getIndex() {
		return row;
	}

	@Override
	public boolean equals( Object o ) {
		return o instanceof SourceIndex && ((SourceIndex)o).row == row && ((SourceIndex)o).column == column;
	}

	@Override
	public int hashCode() {
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return row + "," + column;
	}
}
