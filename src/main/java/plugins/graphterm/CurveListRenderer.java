/*
 * Draws each entry of the curve editor's key list as two columns, the key and the canvas curve's y
 * at that key, and shows keys without a stored point in gray. The curve is read from the canvas
 * every time a cell is drawn.
 */
package plugins.graphterm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class CurveListRenderer extends JLabel implements ListCellRenderer {
	
	private GraphPanel canvas;

	/**
	 * @param owner 
	 * @param canvas 
	 */
	CurveListRenderer(CurveEditor owner, GraphPanel canvas) {
		super();
		this.owner = owner;
		this.canvas = canvas;
	}

	public Component getListCellRendererComponent(
			JList list, Object value, int idx, boolean isSelected, boolean cellHasFocus) {
		Double k = (Double)value;
		// The y comes from Curve.evaluate, so between stored points it is interpolated, or taken
		// from the point to the left in step mode.
		this.setText(String.format("%8.3f %8.3f",k,this.canvas.getFunction().evaluate(k.doubleValue())));
		if (isSelected) {
			this.setBackground(list.getSelectionBackground());
			this.setForeground(list.getSelectionForeground());
		} else {
			this.setBackground(list.getBackground());
			// gray out keys that have no stored point
			this.setForeground(canvas.getFunction().getPointValue(k) != null ? list.getForeground() : Color.gray);
		}
		this.setEnabled(list.isEnabled());
		this.setFont(list.getFont());
		this.setOpaque(true);
		return this;
	}

	final CurveEditor owner;
}
