/*
 * Holds StockFlowTable cells as strings in flowCount+2 rows and stockCount+1 columns, plus one
 * more column for a row sum. It seeds the corner label, the "Initial Conditions" label and "0"
 * initial values. With a row sum, the extra column is titled "Row Sum", left blank in the
 * initial-conditions row and set to "0" in each flow row.
 */
package plugins.forms;

import javax.swing.table.AbstractTableModel;

class StockFlowTableModel extends AbstractTableModel {
	final StockFlowTable table;
	private Object[][] data;
	private int columnCount;
	public StockFlowTableModel(StockFlowTable table,int flowCount,int stockCount,boolean addRowSum) {
		super();
		this.table=table;
		columnCount=stockCount+(addRowSum? 2 : 1);
		data = new Object[flowCount + 2][];
		for (int r = 0; r < data.length; r++)
			data[r] = new Object[columnCount];
		data[0][0]= "Flows \\ Stocks";
		if (addRowSum) data[0][columnCount-1] = "Row Sum";
		data[1][0] = "Initial Conditions";
		for(int i=1; i<data[1].length; i++)
			data[1][i]="0";
		if(addRowSum) {
			data[1][data[1].length - 1] = "";
			for (int i=2; i<data.length; i++)
				data[i][columnCount-1] = "0";
		}			
	}

	public int getColumnCount() {
		return columnCount;
	}
	
	public int getRowCount() {
		return data.length;
	}

	public String getColumnName(int i) {
		// Column names are blank because account types are shown through the column model's header
		// values.
		return "  ";
	}

	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	public Class getColumnClass(int c) {
		return String.class;
	}

	public boolean isCellEditable(int i, int j) {
		if (table.minsky.isLocked()) return false;
		// The two fixed labels in column 0 stay read-only, and while the host is locked no cell
		// can be edited.
		if (j == 0 && (i == 0 || i == 1)) return false;
		return true;
	}

	public void setValueAt(Object obj, int row, int col) {
		data[row][col] = obj;
		fireTableCellUpdated(row, col);			
	}
	
}
