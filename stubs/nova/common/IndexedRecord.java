// Stand-in for the host: a change of one source of a list.
package nova.common;

public class IndexedRecord extends InputRecord {
	private final int index;

	public IndexedRecord( int index, Object value ) {
		super( value );
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
