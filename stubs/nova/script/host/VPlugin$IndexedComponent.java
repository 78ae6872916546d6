// Stand-in for the host: the component wired to one input of a plug-in.
package nova.script.host;

public class VPlugin$IndexedComponent {
	public NSComponent component;

	public VPlugin$IndexedComponent( NSComponent component ) {
		this.component = component;
	}
}
