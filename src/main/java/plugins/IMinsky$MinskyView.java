/*
 * Shows an IMinsky table in a scrolling StockFlowTable and reports every cell or column change
 * back through minsky.syncTable, whose updating and editing flags keep it from re-entering.
 * buildUi rebuilds the table from the document's flow and stock counts and fills it from the
 * stored CSV text. setRows writes parsed CSV rows, such as values from a run, into the existing
 * table.
 */
package plugins;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

import plugins.forms.StockFlowTable;

class MinskyView extends DocView {
	StockFlowTable table;
	final IMinsky minsky;

	public MinskyView(IMinsky minsky, ViewContext vc) {
		super(vc);
		this.minsky = minsky;
		buildUi();

	}

	public void buildUi() {
		removeAll();
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(IMinsky.BORDER_SIZE,
						IMinsky.BORDER_SIZE, IMinsky.BORDER_SIZE,
						IMinsky.BORDER_SIZE), BorderFactory.createBevelBorder(
						BevelBorder.LOWERED)));
		setLayout(new BorderLayout());
		table = new StockFlowTable(minsky.getFlowCount(), minsky.getStockCount(), minsky);
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent tme) {
				minsky.syncTable();
			}
		});
		table.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {
					public void columnAdded(TableColumnModelEvent tcme) {
						minsky.syncTable();
					}

					public void columnRemoved(TableColumnModelEvent tcme) {
						minsky.syncTable();
					}

					public void columnMoved(TableColumnModelEvent tcme) {
						minsky.syncTable();
					}

					public void columnMarginChanged(ChangeEvent ce) {
						minsky.syncTable();
					}

					public void columnSelectionChanged(ListSelectionEvent lse) {
						minsky.syncTable();
					}
				});
		add(new JScrollPane(table), BorderLayout.CENTER);
		setCsvText(minsky.getTableData());
		validate();
		repaint();
	}

	public String getCsvText() {
		return table.serialize();
	}

	public void setCsvText(String text) {
		table.deserialize(text);
	}

	public String[] getRows() {
		return table.exportRows();
	}

	/**
	 * Row 0 of the input is the type row and is skipped, so input row k lands in table row k - 1.
	 * The sign row (input row 2) leaves out its last cell. In double entry, each flow row's last
	 * column gets the sum of the row's numeric cells; for wages,10,-10,5 the last cell becomes
	 * 0.0.
	 */
	public void setRows(Vector rows) {
		int rowCounter = 0;
		double rowSum;
		int maxCol;
		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			String[] row = (String[]) iter.next();
			if (rowCounter == 0) { // type row
				++rowCounter;
				continue;
			}
			rowSum = 0.;
			maxCol = ((rowCounter == 2) ? row.length - 1 : row.length);
			for (int j = 0; j < maxCol; j++) {
				table.setValueAt(row[j], rowCounter - 1, j);
				try {
					// Non-numeric cells such as names or blanks add nothing to the sum, nor does a
					// double-entry flow row's old sum in its last column.
					if (!(minsky.isDoubleEntry() && rowCounter > 2 && j == row.length - 1))
						rowSum += Double.parseDouble(row[j]);
				} catch (NumberFormatException n) {
				}
				// The sum is written after every cell, so the value left in place is the sum taken
				// when the last cell is reached.
				if (minsky.isDoubleEntry() && rowCounter > 2) {
					table.setValueAt(Double.toString(rowSum), rowCounter - 1,
							row.length - 1);
				}
			}
			++rowCounter;
		}
	}
}
