// Stand-in for the host: a new value for one cell of a grid.
package nova.common;

public class CellDatum implements Payload {
	private final SourceIndex index;
	public Object value;

	public CellDatum( SourceIndex index, Object value ) {
		this.index = index;
		this.value = value;
	}

	public SourceIndex getIndex() {
		return index;
	}
}
