// Stand-in for the host: a new value of one element (a node or cell) of a source, keyed by its index.
package nova.common;

public class CellMessage {
	private final Object index;
	public Object value;

	public CellMessage( Object index, Object value ) {
		this.index = index;
		this.value = value;
	}

	public Object getIndex() {
		return index;
	}
}
