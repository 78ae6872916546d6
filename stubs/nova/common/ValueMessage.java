// Stand-in for the host: a new value of one element of an observed source.
package nova.common;

public class ValueMessage {
	public Object value;

	public ValueMessage( Object value ) {
		this.value = value;
	}
}
