// Stand-in for the host: a change of one grid cell.
package nova.common;

public class GridRecord extends InputRecord {
	private final SourceIndex cell;

	public GridRecord( SourceIndex cell, Object value ) {
		super( value );
		this.cell = cell;
	}

	public SourceIndex getCell() {
		return cell;
	}
}
