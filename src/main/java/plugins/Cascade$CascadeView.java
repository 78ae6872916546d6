/*
 * Shows each stage of the owning Cascade as a read-only text field. The fields are stacked into
 * columns of CELLS_PER_COLUMN and the columns run left to right. Rebuilding also recounts
 * owner.columns, which the owner's computeSize uses for its width. Cascade writes fields by stage
 * index, so the view must be rebuilt whenever the stage count changes.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

/**
 * CascadeView
 * Display of the cascade components trace.  It goes from left to right in column
 * chunks.
 */
public class Cascade$CascadeView extends DocView {

	
	/**
	 * One field per stage, indexed by stage; its length is owner.stages as it was at the last
	 * rebuild.
	 */
	JTextField[] fields;
	final Cascade owner;
	public Cascade$CascadeView(Cascade cascade,
			ViewContext context) {
		super(context);
		owner = cascade;
		rebuild();
	}
	public void clearFields(){
		for(int i = 0;i < fields.length;i++){
			fields[i].setText("");
		}
	}
	public void rebuild(){
		removeAll();
		// Reset here and incremented below each time a full column closes with fields still left.
		// Example: 20 stages give one increment at i=14, so columns ends at 2.
		owner.columns = 1;
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(Cascade.BORDER_INSET, Cascade.BORDER_INSET,
						Cascade.BORDER_INSET, Cascade.BORDER_INSET),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
		setLayout(new BorderLayout());
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.setOpaque(false);
		JPanel column = new JPanel();
		column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
		column.setOpaque(false);
		column.add(Box.createVerticalStrut(3));
		fields = new JTextField[owner.stages];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new JTextField(5);
			fields[i].setPreferredSize(new Dimension(Cascade.CELL_WIDTH, 18));
			fields[i].setMaximumSize(new Dimension(Cascade.CELL_WIDTH, 18));
			fields[i].setFont(Cascade.FIELD_FONT);
			fields[i].setEditable(false);
			column.add(fields[i]);
			// Closes the column when it holds CELLS_PER_COLUMN fields or when the last field has
			// been added.
			if (((i + 1) % Cascade.CELLS_PER_COLUMN == 0) || i == fields.length - 1) {
				column.add(Box.createVerticalGlue());
				pane.add(column);
				// Skips the increment after the last field, since no further column follows it.
				if (i < fields.length - 1) {
					owner.columns++;
				}
				column = new JPanel();
				column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
				column.setOpaque(false);
				column.add(Box.createVerticalStrut(3));
			} else {
				column.add(Box.createVerticalStrut(3));
			}
		}
		add(pane, BorderLayout.CENTER);
		validate();
		repaint();
	}
	public void refresh(){
		rebuild();
		validate();
	}
	public void setFieldValue(int position, double value) {
		// Fixed width of 14 with three decimals; position must be below fields.length.
		String text = String.format("%14.3f", value);
		if (!(fields[position].getText().equals(text))) {
			// only update the field when the text changes
			fields[position].setText(text);
		}
	}
}
