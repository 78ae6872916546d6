// Stand-in for the host: a new value of one element (a node) of a source, keyed by its index.
package nova.common;

public class InputMessage {
	private final Object source;
	public Object value;

	public InputMessage( Object source, Object value ) {
		this.source = source;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}
}
