// Stand-in for the host: hands the display events an item publishes to the displays that listen.
package nova.visual.view.display;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Publisher {
	public final List<Consumer<DisplayEvent>> listeners = new ArrayList<>();

	public void publish( DisplayEvent e ) {
		listeners.forEach( l -> l.accept( e ) );
	}
}
