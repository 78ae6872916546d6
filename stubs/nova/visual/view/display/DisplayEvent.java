// Stand-in for the host: a value an item shows on one of its ports.
package nova.visual.view.display;

public class DisplayEvent {
	public final Object source;
	public final int port;
	public final Object value;

	public DisplayEvent( Object source, int port, Object value ) {
		this.source = source;
		this.port = port;
		this.value = value;
	}
}
