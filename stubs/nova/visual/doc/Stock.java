// Stand-in for the host: a stock of a model; its expression gives its initial value.
package nova.visual.doc;

public class Stock extends Port {
	public Stock( TableDocument owner, String name ) {
		super( owner, name );
	}
}
