/*
 * Renders StockFlowTable value cells in the table's bold font, reformatting any string that parses
 * as a double; for example "-3" becomes "     -3.0000" in red.
 */
package plugins.forms;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** renders numeric cells with four decimals in a field of width 12.
 * negative values are shown in red.
 */
class NumberCellRenderer extends JLabel implements TableCellRenderer {
	final StockFlowTable table;
	NumberCellRenderer(StockFlowTable table) {
		this.table=table;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		String rs = value == null? "" : (String)value;
		boolean negative = false;
		try {
			double val = Double.parseDouble(rs);
			setText(String.format("%12.4f",val));
			negative = val<0;
		} catch (NumberFormatException nfe) {
			setText(rs);
			negative = rs.length()>0 && (rs.charAt(0)=='-' || rs.charAt(0)=='(');
		}
		setFont(this.table.font);
		setForeground(negative? Color.red : Color.black);
		return this;
	}
}
