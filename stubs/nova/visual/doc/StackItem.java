// Stand-in for the host: a named value or an input slot that an element publishes to the model.
package nova.visual.doc;

public class StackItem {
	final String name;
	final boolean input;
	String value = "";

	public StackItem( DocElement owner, String name, boolean input ) {
		this.name = name;
		this.input = input;
	}

	public void setValue( String value ) {
		this.value = value;
	}
}
