// Stand-in for the host: a change of one source's value at a step; a null value means cleared.
package nova.common;

public class InputRecord {
	public Object value;

	public InputRecord( Object value ) {
		this.value = value;
	}
}
