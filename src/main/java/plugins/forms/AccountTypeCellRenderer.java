package plugins.forms;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** renderer for stock name cells. Uses color codes for the stock's account type.
 *
 */
class AccountTypeCellRenderer extends JLabel implements TableCellRenderer {
	final StockFlowTable table;
	AccountTypeCellRenderer(StockFlowTable table) {
		this.table=table;
	}
	
	/** modifies typical table display to use a color specific code for AccountType.
	 */
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setText((String)value);
		setFont(this.table.font);
		// Column c shows stock c-1, and its colour comes from that stock's type ordinal. Column 0
		// must never reach this renderer.
		setForeground(StockFlowTable.COLORS[this.table.stockTypes[column-1].ordinal()]);
		return this;
	}
}
