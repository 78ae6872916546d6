/*
 * Edits a fixed number of list entries, either as one text column or as label/type pairs whose
 * type column uses a combo box that offers only "Text". Its rowCount and columnCount are read back
 * by EntryTableModel. setEntries fills cells from a Vector and getEntries builds a new one, and
 * both calls raise the host's updating flag while they run.
 */
package plugins.forms;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import nova.util.FormData;

public class EntryTable extends JTable {
	final EntryListPanel owner;
	public static final int ROW_HEIGHT=20;
	int rowCount,columnCount;
	public EntryTable(EntryListPanel owner,int rowCount,int columnCount) {
		super();
		this.owner=owner;
		this.rowCount=rowCount;
		this.columnCount=columnCount;
		setModel(new EntryTableModel(this,rowCount));
		setShowGrid(true);
		setGridColor(Color.lightGray);
		setRowHeight(ROW_HEIGHT);
		configureEnclosingScrollPane();
		if(columnCount<2)
			return;
		TableColumn typeColumn = getColumnModel().getColumn(1);
		JComboBox comboBox = new JComboBox();
		comboBox.addItem("Text");
		comboBox.setSelectedIndex(0);
        typeColumn.setCellEditor(new DefaultCellEditor(comboBox));
		for(int i=0;i<rowCount;i++)
			setValueAt("Text",i,1);
	}

	public Vector getEntries() {
		owner.host.setUpdating(true);
		final Vector v=new Vector();
		// Column counts other than 1 or 2 give an empty Vector.
		switch(columnCount) {
		case 1:
			for (int i=0;i<rowCount;i++) {
				String s=(String) getValueAt(i, 0);
				// Blank or null cells become a single space, so every row still yields a non-empty
				// string.
				v.add((s!=null && s.length()!=0)? s : " ");
			}
			break;
		case 2:
			for (int i=0;i<rowCount;i++) {
				// Null cells become empty strings inside the FormData pair.
				String s=(getValueAt(i, 0)==null)?"":(String) getValueAt(i, 0);
				String t=(getValueAt(i, 1)==null)?"":(String) getValueAt(i, 1);
				v.add(new FormData(s,t));
			}
			break;
		default: break;
		}
		owner.host.setUpdating(false);
		return v;
	}

	public void setEntries(Vector v) {
		// Entries beyond rowCount are dropped by the model's bounds check rather than raising an
		// error.
		if(rowCount==0) return;
		owner.host.setUpdating(true);
		int curRow=0;
		switch(columnCount) {
		case 1:
			for (Iterator i=v.iterator();i.hasNext();) {
				String s=(String) i.next();	
				setValueAt(s==null? "" : s.trim(), curRow++, 0);
			}
			break;
		case 2:
			for (Iterator i=v.iterator();i.hasNext();) {
				FormData fd = (FormData) i.next();
				setValueAt(fd.label==null? "" : ((String)fd.label).trim(), curRow, 0);
				setValueAt(fd.value==null? "" : ((String)fd.value).trim(), curRow++, 1);
			}
			break;
		default: break;
		}
		owner.host.setUpdating(false);
	}
	
	public void setRowCount(int i) {
		rowCount=i;
	}
}
