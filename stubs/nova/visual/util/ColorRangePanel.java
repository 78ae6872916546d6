// Stand-in for the host: a colour legend as a panel, with the step between adjacent colours.
package nova.visual.util;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.JCheckBox;

public class ColorRangePanel extends ColorLegend {

	public ColorRangePanel( Color[] colors, Double[] values, boolean assigned, int count ) {
		super( colors, values, assigned, count );
	}

	public ColorRangePanel( Color[] colors, double low, double high, int count ) {
		super( colors, low, high, count );
	}

	public Table getColorTable() {
		return getTable();
	}

	public JCheckBox[] getCheckBoxes() {
		return getChecks();
	}

	/** The distance between the values of adjacent colours. */
	public double getStep() throws ParseException {
		return (getHigh() - getLow()) / Math.max( 1, getColorCount() - 1 );
	}
}
