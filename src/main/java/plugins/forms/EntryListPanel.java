/*
 * Shows an editable list in an EntryTable beneath a labelled spinner that sets its row count,
 * starting at the list size and limited to 0–1000. When the spinner changes, its RowCountListener
 * replaces the table inside the same scroll pane, so getEntries reads whichever table is current.
 * The bare JPanels act as vertical spacers.
 */
package plugins.forms;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class EntryListPanel extends JPanel {
	public static final String[] COLUMN_NAMES={"Item","Type"};
	FormHost host;
	int columnCount;
	EntryTable table;
	
	public EntryListPanel(Vector list,String label,int cols,FormHost host) {
		int rowCount=list.size();
		this.columnCount=cols;
		this.host=host;
		setPreferredSize(new Dimension(300,250));		
		SpinnerNumberModel model=new SpinnerNumberModel(rowCount,0,1000,1);
		
		JSpinner rowCntSpinner=new JSpinner(model);
		rowCntSpinner.setValue(rowCount);
		JLabel rowCntLabel=new JLabel(label);

		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(new JPanel());
		JPanel rowCountPanel=new JPanel();
		rowCountPanel.add(rowCntLabel);
		rowCountPanel.add(rowCntSpinner);
		add(rowCountPanel);

		add(new JPanel());
		// cols decides whether the table reads plain strings (1) or FormData pairs (2).
		table=new EntryTable(this,list.size(),cols); 
		table.setEntries(list);
		JScrollPane scrollPane = new JScrollPane(table); 
		add(scrollPane);
		rowCntSpinner.addChangeListener(new RowCountListener(this,rowCntSpinner,scrollPane));
	}
	
	public Vector getEntries() {
		return table.getEntries();
	}

}
