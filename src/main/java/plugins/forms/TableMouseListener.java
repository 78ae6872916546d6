/*
 * On an unlocked right click over the top two rows, finds the column under the pointer by summing
 * column widths and opens the account-type menu for stock i-1.
 */
package plugins.forms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseListener extends MouseAdapter {
	final StockFlowTable table;
	TableMouseListener(StockFlowTable table) {
		this.table=table;
	}
	public void mouseClicked(MouseEvent e) {
		if(e.getButton()==MouseEvent.BUTTON3 && !table.minsky.isLocked()) {
			int x = e.getX();
			int y = e.getY();
			// Only the stock-name and initial-conditions rows lie within twice the row height.
			if(y>2*table.getRowHeight()) 
				return; // click must be over a stock
			int lowerBound=0;
			for (int i = 0; i < table.valueColumnCount; i++) {
				lowerBound+=(table.getColumnModel().getColumn(i).getWidth());
				// Column 0 opens no menu.
				if (x < lowerBound) {
					if (i > 0)
						table.showMenu(i - 1, x, y);
					break;
				}
			}
		}
		// Runs for every click, whether or not it is a right click, and moves focus off the table.
		table.transferFocus();
	}	
}
