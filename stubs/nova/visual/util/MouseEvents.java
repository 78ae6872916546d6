// Stand-in for the host: helpers for mouse events.
package nova.visual.util;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class MouseEvents {
	public static boolean isRightClick( MouseEvent e ) {
		return SwingUtilities.isRightMouseButton( e );
	}

	/** A number rounded, or a numeric text, as an Integer; null otherwise. */
	public static Integer toInteger( Object o ) {
		if( o instanceof Number )
			return (int)Math.round( ((Number)o).doubleValue() );
		try {
			return o == null ? null : (int)Math.round( Double.parseDouble( o.toString().trim() ) );
		} catch( NumberFormatException e ) {
			return null;
		}
	}
}
