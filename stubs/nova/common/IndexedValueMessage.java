// Stand-in for the host: a new value of one element of an observed list.
package nova.common;

public class IndexedValueMessage extends ValueMessage {
	private final Integer index;

	public IndexedValueMessage( Integer index, Object value ) {
		super( value );
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
