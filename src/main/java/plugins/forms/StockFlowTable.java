/*
 * Edits a stock-flow grid in which row 0 holds stock names, row 1 holds initial conditions and
 * each later row is a flow named in column 0. There is one column per stock, plus a trailing
 * row-sum column in double-entry mode. A right click on the header or the top rows opens an
 * account-type menu; the chosen type recolors that stock's name, is shown in its header and marks
 * the IMinsky host changed. serialize flattens widths, types and cells into one comma string, and
 * deserialize reads such a string back, adapting it when the entry mode has changed. exportRows
 * and parseRows convert between that string and row-per-line text.
 */
package plugins.forms;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import plugins.IMinsky;

/** table that holds account flows and stocks and their values.
 */
public class StockFlowTable extends JTable {
	/**
	 * Indexed by AccountType ordinal, so the order must follow the enum: NONE black, ASSET darker
	 * green, LIABILITY red, EQUITY darker yellow.
	 */
	public static final Color[] COLORS={Color.black,Color.green.darker(),Color.red,Color.yellow.darker()};
	Font font=getFont().deriveFont(Font.BOLD);
	final IMinsky minsky;
	private boolean hasRowSum;
	AccountType[] stockTypes; // account type of each stock
	private int rowCount;
	int columnCount;
	private int stockCount;
	private int flowCount;
	private AccountTypeMenuListener menuListener;
	private JPopupMenu typeMenu;
	/**
	 * Counts the columns that hold editable data, which excludes the row-sum column; for example,
	 * 3 stocks with a row sum give columnCount 5 and valueColumnCount 4.
	 */
	int valueColumnCount;
	private TableCellRenderer 
		accountTypeRenderer=new AccountTypeCellRenderer(this),
		rowHeaderRenderer=new RowHeaderRenderer(this),
		numberRenderer=new NumberCellRenderer(this);
	/**
	 * Must stay in AccountType.values() order, because the menu listener maps an item's index to
	 * the enum value.
	 */
	JMenuItem[] typeItems=new JMenuItem[] {  // menu items
			new JMenuItem("None"), new JMenuItem("Asset"),
			new JMenuItem("Liability"),new JMenuItem("Equity")};

	public StockFlowTable(int flowCount,int stockCount,IMinsky minsky) {
		super();
		// rowCount is read from the model afterwards and equals flowCount plus the two top rows.
		setModel(new StockFlowTableModel(this,flowCount,stockCount,minsky.isDoubleEntry()));
		this.stockCount=stockCount;
		this.flowCount=flowCount;
		rowCount=getModel().getRowCount();
		columnCount=getModel().getColumnCount();
		this.minsky=minsky;
		hasRowSum=minsky.isDoubleEntry();
		valueColumnCount=hasRowSum? columnCount-1: columnCount;
		stockTypes = new AccountType[stockCount];
		TableColumnModel cols = getColumnModel();
		for (int i = 0; i< stockTypes.length; i++) { // set initial account type and empty header
			stockTypes[i] = AccountType.NONE;
			// The header stays blank until a type other than NONE is chosen, because setStockType
			// writes the type name there.
			cols.getColumn(i+1).setHeaderValue("");
		}		
		setShowGrid(true);
		setGridColor(Color.lightGray);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false); 
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Default names fill row 0 from column 1, for example "Stock00" and "Stock01".
		for (int i = 0; i < stockCount; i++)
			setValueAt(String.format("Stock%02d",i), 0, 1+i);
		// Flows start at row 2, below the stock-name and initial-condition rows.
		for (int i = 0; i < flowCount; i++)
			setValueAt(String.format("Flow%02d",i), 2+i, 0);
		getTableHeader().addMouseListener( new HeaderMouseListener(this));
		addMouseListener(new TableMouseListener(this));
		typeMenu = new JPopupMenu("Account Type");
		menuListener = new AccountTypeMenuListener(this);
		for (JMenuItem item : typeItems) {
			typeMenu.add(item);
			item.addActionListener(menuListener);
		}

	}

	/**
	 * Checks run in order: flow labels get blue, stock names get their account color, and
	 * remaining data cells get numeric formatting. The "Row Sum" label in row 0 fails the stock
	 * check, so it is drawn as non-numeric text in black.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return isRowLabelCell(row,column)? rowHeaderRenderer : 
			isStockHeaderCell(row,column)? accountTypeRenderer :
			isValueCell(row,column)? numberRenderer : super.getCellRenderer(row, column);
	}

	private boolean isRowLabelCell(int row, int column) {
		return row>1 && column==0;
	}
	
	private boolean isStockHeaderCell(int row, int column) {
		return row==0 && column>0 && column<valueColumnCount;
	}
		
	private boolean isValueCell(int row, int column) {
		return row>0 && column>0 && column<columnCount;
	}
	
	/** set account type of a particular stock
	 * @param stock index of the stock
	 */
	void setStockType(int stock,AccountType newType) {
		TableColumnModel cols = getColumnModel();
		stockTypes[stock] = newType;		
		cols.getColumn(stock+1).setHeaderValue(newType==AccountType.NONE? "" : stockTypes[stock]
		                                              .toString());
		// Runs on every call, including each call deserialize makes while loading types.
		minsky.markChanged();
		minsky.syncTable();
		// JTable.addNotify reconfigures the enclosing scroll pane, which reinstalls the header
		// with the new text.
		addNotify();
	}
	/** show the account type menu
	 */
	final void showMenu(int column, int x, int y) {
		// One menu and listener serve every stock, so the target index must be stored before the
		// menu is shown.
		menuListener.column = column;
		typeMenu.show(StockFlowTable.this, x, y);
	}
	
	/** Serializes column widths, account types and cell contents as a comma separated string.*/
	public String serialize() {
		// Fields are written in this order: every column width, one type per stock, then rows 0–1
		// over the stock columns, then each flow row from column 0 to the last stock. The row-sum
		// width is written but its cells never are. One stock and one flow without a row sum give
		// "w0,w1,NONE,Stock00,0,Flow00,5".
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < columnCount; i++)
			b.append(Integer.toString(getColumnModel().getColumn(i).getWidth())).
				append(",");
		for (int i = 0; i < stockTypes.length; i++)
			b.append(stockTypes[i].toString()).append(",");
		for (int i = 0; i < 2; i++)
			for (int j = 1; j < valueColumnCount; j++)
				b.append((String)getValueAt(i,j)).append(",");
		for (int i=2; i < rowCount; i++)
			for (int j = 0; j < valueColumnCount; j++) {
			String rs = (String)getValueAt(i,j);
			if (rs==null) rs="";
				b.append(rs);
				// The final field gets no trailing comma. An empty final field becomes a space so
				// that String.split keeps it instead of discarding a trailing empty field.
				if (i==rowCount-1 && j==valueColumnCount-1) {
					if (rs.length() ==0) {
						b.append(" "); // avoid problems with delimiter separations
					}
				} else b.append(",");
			}			
		return b.toString();
	}

	/** parser for strings of load into the initial condition grid.
	 */	
	public void deserialize(String s) {
		// After a structure change, the saved string is in the other mode's layout: TODENTRY means
		// it has one width fewer, and FROMDENTRY means it has an extra row-sum width to skip.
		EntryFormat entryFormat = minsky.structureChanged? hasRowSum? EntryFormat.TODENTRY : 
			EntryFormat.FROMDENTRY : EntryFormat.NONE;
		if (s.length()==0) return; // if uninitialized return silently
		// The editing flag is raised across the cell updates below and cleared only after
		// validate.
		minsky.editing=true;
		String[] parts = s.split(",");
		// curPart walks the fields strictly in the order serialize wrote them.
		int curPart = 0;
		// pick up column widths
		int endBound = entryFormat==EntryFormat.TODENTRY? columnCount-1 : columnCount;
		for (int i = 0; i < endBound; i++) {
			int j = Integer.parseInt(parts[curPart++].trim());
			getColumnModel().getColumn(i).setPreferredWidth(j);
		}
		if (entryFormat==EntryFormat.FROMDENTRY) curPart++; // skip the row sum column width
		// account types
		for (int i = 0; i < stockTypes.length; i++)
			setStockType(i, AccountType.valueOf(
					parts[curPart++].trim().toUpperCase()));
		// stock names and initial conditions
		for (int i = 0; i < 2; i++)
			for (int j = 1; j < valueColumnCount; j++)
				setValueAt(parts[curPart++].trim(), i, j);
		for (int i = 2; i < rowCount; i++) {
			for (int j = 0; j < valueColumnCount; j++)
				setValueAt(parts[curPart++].trim(), i, j);
			// Row-sum cells are never read from the string and are reset to "0.0" instead.
			if (hasRowSum) setValueAt("0.0", i, valueColumnCount);
		}
		validate();
		minsky.editing = false;
		// After a mode change the table is saved again in the new layout, so later loads need no
		// conversion.
		if (minsky.structureChanged) {
			minsky.structureChanged=false;
			minsky.setTableData(serialize());
		}
		// The host also receives the row-per-line form of the freshly loaded contents.
		minsky.loadRows(exportRows());
	}

	/** export row table of strings representing the IC for data only parser
	 */
	public String[] exportRows() {
		// Builds one line of types led by an empty cell, a header line with the corner label and
		// stock names, and an initial-conditions line, followed by one line per flow. In row-sum
		// mode, "Row Sum" and zero values are appended.
		Vector interim = new Vector();
		String[] fields = serialize().split(",");
		// Skips the columnCount width fields that open the serialized string.
		int next = columnCount;
		StringBuffer b = new StringBuffer(",");
		for (int i = 0; i < stockTypes.length; i++)
			b.append(fields[next++].trim()).append(i < stockTypes.length-1? "," : "");
		interim.add(b.toString());
		b.delete(0, b.length());
		b.append("Flows \\ Stocks,");
		for (int i = 0; i < stockTypes.length; i++)
			b.append(fields[next++].trim()).append(i < stockTypes.length-1? "," : "");
		if (hasRowSum) b.append(",").append("Row Sum");
		interim.add(b.toString());
		b.delete(0, b.length());
		b.append("Initial Conditions,");
		for (int i = 0; i < stockTypes.length; i++)
			b.append(fields[next++].trim()).append(i < stockTypes.length-1? "," : "");
		if (hasRowSum) b.append(",").append("0");
		interim.add(b.toString());
		b.delete(0, b.length());
		// Each flow line takes valueColumnCount fields and keeps a trailing comma, then gets "0"
		// in row-sum mode, so "Flow00,5," becomes "Flow00,5,0".
		for (; next < fields.length;) {
			for (int i = 0; i < valueColumnCount; i++)
				b.append(fields[next++].trim()).append(",");
			if (hasRowSum) b.append("0");
			interim.add(b.toString());
			b.delete(0, b.length());
		}
		return (String[])interim.toArray(new String[0]);
	}

	
	/** parser for the data only row strings into strings for parsing
	 */
	public static Object[] parseRows(String[] rows) {
		StringBuffer buf = new StringBuffer();
		String[] types = rows[0].split(","), stocks = rows[1].split(","), 
			icRow= rows[2].split(",");
		// Double entry is detected by the header line ending in "Row Sum", ignoring case.
		Boolean rowSumFlag = stocks[stocks.length-1].trim().equalsIgnoreCase("row sum");
		// The types line ",NONE,ASSET" splits into 3 fields, giving 3 widths, or 4 when there is a
		// row sum, which matches columnCount.
		int colWidthCount = types.length + (rowSumFlag? 1 : 0);
		for (int i = 0; i < colWidthCount; i++)		
			buf.append("75,"); // default column width of 75 pixels
		for (int i = 1; i < types.length; i++)
			buf.append(types[i] + ",");
		for (int i = 1; i < types.length; i++)
			buf.append(stocks[i] + ",");
		for (int i = 1; i < types.length; i++)
			buf.append(icRow[i] + ",");
		for (int i = 3; i < rows.length; i++) {
			String[] entities = rows[i].split(",");
			// Each flow line contributes types.length fields, so a trailing row-sum "0" is dropped
			// and short lines are padded with empty fields.
			for (int j = 0; j < types.length; j++) {
				buf.append(j < entities.length? entities[j] : "");
				// The final field has no trailing comma and, when empty, is a space, matching serialize.
				if (i!=rows.length-1 || j!=types.length-1) 
						buf.append(",");
				else if (j >= entities.length || entities[j].length() == 0)
						buf.append(" ");
			}
		}
		return new Object[]{rowSumFlag, buf.toString(), Integer.valueOf(types.length-1),
				Integer.valueOf(rows.length-3)};
	}
	
}
