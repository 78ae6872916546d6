// Stand-in for the host: an item whose inputs the host binds to controls, or such a control.
package nova.visual.util;

import java.beans.PropertyChangeListener;

public interface Bindable extends PropertyChangeListener {
	default void bind( Bindable control, int port ) {
	}

	default void unbind( Bindable control, int port ) {
	}
}
