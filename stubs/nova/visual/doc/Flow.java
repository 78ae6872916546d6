// Stand-in for the host: a flow of a model; each step its expression's value leaves its source and
// reaches its target.
package nova.visual.doc;

public class Flow extends Port {
	Port source, target;

	public Flow( TableDocument owner, String name ) {
		super( owner, name );
	}

	public void setSource( Port source ) {
		this.source = source;
	}

	public void setTarget( Port target ) {
		this.target = target;
	}
}
