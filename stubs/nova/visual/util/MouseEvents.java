// Stand-in for the host: helpers for mouse events.
package nova.visual.util;

import java.awt.Color;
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

	/** A number as a Double, or a numeric text parsed; null otherwise. */
	public static Double toDouble( Object o ) {
		if( o instanceof Number )
			return ((Number)o).doubleValue();
		try {
			return o == null ? null : Double.valueOf( o.toString().trim() );
		} catch( NumberFormatException e ) {
			return null;
		}
	}

	/** Colours as "r,g,b r,g,b ...". */
	public static String colorsToString( Color[] colors ) {
		StringBuilder b = new StringBuilder();
		for( Color c : colors )
			b.append( b.length() > 0 ? " " : "" ).append( c.getRed() ).append( ',' ).append( c.getGreen() ).append( ',' ).append( c.getBlue() );
		return b.toString();
	}

	/** Values as "v v v". */
	public static String encode( Double[] values ) {
		StringBuilder b = new StringBuilder();
		for( Double v : values )
			b.append( b.length() > 0 ? " " : "" ).append( v );
		return b.toString();
	}

	public static String encode( Color[] colors ) {
		return colorsToString( colors );
	}
}
