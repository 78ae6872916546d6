package plugins.forms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A right-click on a stock header opens the account-type menu, unless the table is locked.
 */
class HeaderMouseListener extends MouseAdapter {
	final StockFlowTable table;
	HeaderMouseListener(StockFlowTable table) {
		this.table=table;
	}
	public void mouseClicked(MouseEvent e) {
		if(e.getButton()!=MouseEvent.BUTTON3 || table.minsky.isLocked())
			return;
		int x = e.getX();
		int y = e.getY();
		int lowerBound=0;
		// Summed widths locate the column under x. Column 0 opens no menu, and column i maps to
		// stock i-1; the row-sum column has no account type.
		for (int i = 0; i < table.valueColumnCount; i++) {
			lowerBound+=(table.getColumnModel().getColumn(i).getWidth());
			if (x < lowerBound) {
				if (i > 0)
					table.showMenu(i - 1, x, y);
				break;
			}
		}
	}
}
