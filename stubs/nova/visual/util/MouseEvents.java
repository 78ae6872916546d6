// Stand-in for the host: helpers for mouse events.
package nova.visual.util;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class MouseEvents {
	public static boolean isRightClick( MouseEvent e ) {
		return SwingUtilities.isRightMouseButton( e );
	}
}
