/*
 * Applies the account type at the clicked menu item's position to the stock index held in column,
 * which showMenu sets before opening the menu.
 */
package plugins.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AccountTypeMenuListener implements ActionListener {
	public int column;
	final StockFlowTable table;
	AccountTypeMenuListener(StockFlowTable table) {
		this.table=table;
		column = 0;
	}
	
	public void actionPerformed(ActionEvent e) {
		for(int i=0; i<table.typeItems.length; i++) {
			if (e.getSource().equals(table.typeItems[i])) {
				// Item i maps to AccountType.values()[i], so the menu items must stay in enum
				// order.
				table.setStockType(column, AccountType.values()[i]);
				break;
			}
		}
	}
}
