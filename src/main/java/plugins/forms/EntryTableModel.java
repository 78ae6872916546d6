/*
 * Stores EntryTable cells in a grid that is always two columns wide, while the row and column
 * counts come live from the owning table. Writes outside those counts are ignored, every cell is
 * editable, and headers come from EntryListPanel.COLUMN_NAMES.
 */
package plugins.forms;

import javax.swing.table.AbstractTableModel;

class EntryTableModel extends AbstractTableModel {
	final EntryTable table;
	private Object[][] data;
	public EntryTableModel(EntryTable table,int rowCount) {
		super();
		this.table=table;
		data = new Object[rowCount][2];
	}

	public int getRowCount() {
		return table.rowCount;
	}

	public int getColumnCount() {
		return table.columnCount;
	}
	
	public String getColumnName(int i) {
		return EntryListPanel.COLUMN_NAMES[i];
	}
	
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	public boolean isCellEditable(int i,int j) {
		return true;
	}

	public void setValueAt(Object obj, int row, int col) {
		if (row < table.rowCount && col < table.columnCount) {
			data[row][col] = obj;
			fireTableCellUpdated(row,col);			
		}
	}
	
}
