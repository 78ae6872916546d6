/*
 * Holds PairTable cells in an array sized at construction and reports the table's current counts.
 * Only column 1 is editable, and no cell is while the host is locked. Writes beyond the counts are
 * dropped.
 */
package plugins.forms;

import javax.swing.table.AbstractTableModel;

class PairTableModel extends AbstractTableModel {
	final PairTable table;
	private Object[][] data;
	public PairTableModel(PairTable table,int rowCount,int colCount) {
		super();
		this.table=table;
		data = new Object[rowCount][colCount];
	}

	public int getRowCount() {
		return table.rowCount;
	}

	public int getColumnCount() {
		return table.columnCount;
	}
	
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	public boolean isCellEditable(int i,int j) {
		if(table.host.isLocked()) return false;
		return j==1;
	}

	public void setValueAt(Object obj, int row, int col) {
		if (row < table.rowCount && col < table.columnCount) {
			data[row][col] = obj;
			fireTableCellUpdated(row,col);			
		}
	}	
}
