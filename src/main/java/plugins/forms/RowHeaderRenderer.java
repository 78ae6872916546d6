/*
 * Paints StockFlowTable's flow-name cells, which sit in column 0 below the top two rows, in the
 * table's bold font and a darkened blue.
 */
package plugins.forms;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class RowHeaderRenderer extends JLabel implements TableCellRenderer {
	final StockFlowTable table;
	RowHeaderRenderer(StockFlowTable table) {
		this.table=table;
	}
	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setText((String)value);
		setFont(this.table.font);
		setForeground(Color.blue.darker());
		return this;
	}
}
