/*
 * Rebuilds the entry table at the spinner's new row count, copies the old table's entries into it
 * and swaps it into the scroll pane. New rows keep their constructor defaults, and entries past
 * the new count are dropped by the model.
 */
package plugins.forms;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RowCountListener implements ChangeListener {
	final JSpinner spinner;
	final JScrollPane scrollPane;
	final EntryListPanel owner;
	RowCountListener(EntryListPanel owner,JSpinner spinner,JScrollPane scrollPane) {
		this.owner=owner;
		this.spinner=spinner;
		this.scrollPane=scrollPane;
	}

	public void stateChanged(ChangeEvent e) {
		EntryTable oldTable=owner.table;
		owner.table=new EntryTable(owner,((Integer)spinner.getValue()),
				owner.columnCount);
		// Entries are read from the old table, which is still intact because only the owner's
		// field was replaced.
		Vector entries=oldTable.getEntries();
		owner.table.setEntries(entries);
		scrollPane.setViewportView(owner.table);
	}
	
}
