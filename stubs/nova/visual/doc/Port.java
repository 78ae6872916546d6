// Stand-in for the host: a model element that holds a value, which flows connect.
package nova.visual.doc;

public class Port {
	final String name;
	String expression = "0";
	double value;

	public Port( TableDocument owner, String name ) {
		this.name = name;
	}

	public void setExpression( String expression ) {
		this.expression = expression;
	}
}
