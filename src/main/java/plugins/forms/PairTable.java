/*
 * Shows label/value pairs in a headerless grid in which every column gets the same preferred
 * width, while PairTableModel allows editing of the second column only. setEntries loads FormData
 * pairs row by row with the host's updating flag raised. getEntries reads the first two columns
 * back and turns null cells into empty strings.
 */
package plugins.forms;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;

import nova.util.FormData;

public class PairTable extends JTable {
	public static final String[] COLUMN_NAMES={"1","2","3","4"};
	public static final int COLUMN_COUNT=2;
	public PairTable(int rowCount,int columnWidth,FormHost host) {
		this(rowCount,COLUMN_COUNT,columnWidth,host);
	}
	public static final int ROW_HEIGHT=30;
	FormHost host;
	
	int rowCount,columnCount;
	public PairTable(int rowCount, int columnCount,int columnWidth, FormHost host) {
		this.rowCount=rowCount;
		this.columnCount=columnCount;
		this.host=host;
		setModel(new PairTableModel(this,rowCount,columnCount));
		setShowGrid(true);
		setGridColor(Color.lightGray);
		setRowHeight(ROW_HEIGHT);
		configureEnclosingScrollPane();
		for(int i=0;i<columnCount;i++)
			getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
		setTableHeader(null);
		doLayout();
	}

	public Vector getEntries() {
		final Vector v=new Vector();
		for (int i=0;i<rowCount;i++) {
			String s=(getValueAt(i, 0)==null)?"":(String) getValueAt(i, 0);
			String t=(getValueAt(i, 1)==null)?"":(String) getValueAt(i, 1);
			v.add(new FormData(s,t));
		}
		return v;
	}

	public void setEntries(Vector v) {
		host.setUpdating(true);
		int curRow=0;
		for (Iterator i=v.iterator();i.hasNext();) {
			FormData fd = (FormData) i.next();
			// Pairs beyond rowCount are silently dropped by the model's bounds check.
			setValueAt((fd.label==null? "" : fd.label), curRow, 0);
			setValueAt((fd.value==null? "" : fd.value), curRow++, 1);
		}
		host.setUpdating(false);
	}
	
	// both column widths encoded as a single int
	public int getEncodedWidths() {
		// The second width is multiplied by 10000 and added to the first, so widths 120 and 80
		// give 1200080. Decoding only holds while the first width stays below 10000.
		return getColumnModel().getColumn(1).getWidth()*10000+
			getColumnModel().getColumn(0).getWidth();
	}
}
