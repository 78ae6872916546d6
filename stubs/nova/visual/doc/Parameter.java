// Stand-in for the host: a parameter of a model; an input parameter takes the value of the next input port.
package nova.visual.doc;

public class Parameter extends Port {
	final boolean input;

	public Parameter( TableDocument owner, String name, boolean input ) {
		super( owner, name );
		this.input = input;
	}
}
