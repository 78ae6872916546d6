// Stand-in for the host: a pair of values, a label and its value.
package nova.util;

public class FormData {
	public Object label;
	public Object value;

	public FormData( Object label, Object value ) {
		this.label = label;
		this.value = value;
	}
}
