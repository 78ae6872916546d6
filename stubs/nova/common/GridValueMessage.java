// Stand-in for the host: a new value of one cell of an observed grid.
package nova.common;

public class GridValueMessage extends ValueMessage {
	private final SourceIndex position;

	public GridValueMessage( SourceIndex position, Object value ) {
		super( value );
		this.position = position;
	}

	public SourceIndex getPosition() {
		return position;
	}
}
