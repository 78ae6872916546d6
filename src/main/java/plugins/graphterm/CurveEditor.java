/*
 * Lets a user edit one curve: the panel holds a copy of the given curve in a GraphPanel canvas,
 * shows its settings in five labelled text fields, and lists the curve's keys beside the canvas.
 * Field edits, checkbox toggles and point entries are passed to the canvas, and the copy is handed
 * back to GraphTerm only when Accept is pressed. The values array is shared by the field text,
 * readValues and showCurveValues. Reset and Accept are enabled only in edit mode, which an
 * accepted field edit switches on.
 */
package plugins.graphterm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import nova.Nova;

import plugins.GraphTerm;

public class CurveEditor extends JPanel implements ActionListener {
	
	private static final Font monoFont = new Font("Courier",Font.PLAIN,10);
	
	private JPanel buttonPanel;

	private GraphPanel canvas;
	
	private GraphTerm graphTerm;
	
	private String[] fieldNames={"x-low","x-high","data pts.","y-lo","y-hi"};
	
	private Double[] values;
	
	private JButton btnReset,btnOkay,btnImport;
	
	private JLabel lblMode = new JLabel("");
	
	private JCheckBox chkStep,chkShowPoints;
	
	private DefaultListModel keyModel = new DefaultListModel();
	
	private JList lstKeys = new JList(keyModel);
	
	private JTextField[] fields = new JTextField[fieldNames.length];
	
	private JTextField fldXPt = new JTextField(6),fldYPt = new JTextField(6);
	
	private boolean editMode = false;
	
	private int curveIndex;
	
	private String curveName;

	/**
	 * The canvas works on f.copy(), so edits do not reach the caller's curve until Accept passes
	 * another copy on, under curveIndex.
	 */
	public CurveEditor(GraphTerm owner, Curve f, String curveName, int curveIndex) {
		super();
		this.graphTerm = owner;
		this.canvas = new GraphPanel(f.copy());
		this.curveName = curveName;
		this.curveIndex = curveIndex;
		canvas.setSelectionListener(this);
		// getSettings returns x-low, x-high, point count, y-low and y-high, the same order as
		// fieldNames, so values[i] fills fields[i].
		values = canvas.getFunction().getSettings();
		setupUI();
	}
	
	
	
	private void setupUI() {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		{
			JPanel q = new JPanel();
			// Six rows: one for each of the five fields, then the red mode label.
			q.setLayout(new GridLayout(6,1,0,0));
			{
				btnReset = new JButton("Reset");
				btnOkay = new JButton("Accept");
				btnImport = new JButton("Import");
				chkStep = new JCheckBox("Step Function");
				chkShowPoints = new JCheckBox("Show Data Points");
				
				btnReset.addActionListener(this);
				btnOkay.addActionListener(this);
				btnImport.addActionListener(this);
				chkStep.addActionListener(this);
				chkShowPoints.addActionListener(this);
				
				chkStep.setSelected(canvas.getFunction().isStepMode());
				chkShowPoints.setSelected(canvas.getFunction().isShowPoints());
				
				buttonPanel = new JPanel();
				buttonPanel.add(btnReset);
				buttonPanel.add(chkStep);
				buttonPanel.add(chkShowPoints);
				buttonPanel.add(btnOkay);
			}
			
			for (int i=0;i<fieldNames.length;i++) {
				JPanel r = new JPanel();
				r.setLayout(new BoxLayout(r,BoxLayout.X_AXIS));
				{
					JLabel l = new JLabel(fieldNames[i]);
					l.setPreferredSize(new Dimension(60,25));
					l.setMinimumSize(new Dimension(60,25));
					l.setMaximumSize(new Dimension(60,25));
					r.add(l);

					fields[i] = new JTextField(9);
					// x range and point count are read-only
					if (i<3)
						fields[i].setEditable(false);
					fields[i].setFont(monoFont);
					fields[i].setText(fieldText(i));
					fields[i].addActionListener(this);
					fields[i].setPreferredSize(new Dimension(60,20));
					fields[i].setMaximumSize(new Dimension(60,20));
					fields[i].setMinimumSize(new Dimension(60,20));
					r.add(fields[i]);
					r.add(Box.createHorizontalStrut(20));
				}
				q.add(r);
			}
			lblMode.setForeground(Color.red);
			q.add(lblMode);
			
			p.add(q,BorderLayout.WEST);
		}
		{
			lstKeys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lstKeys.addListSelectionListener(canvas);
			lstKeys.setCellRenderer(new CurveListRenderer(this, canvas));
			lstKeys.setFont(monoFont);
			
			fldXPt.setFont(monoFont);
			fldXPt.setFocusable(false);
			fldXPt.setEditable(false);
			
			fldYPt.setFont(monoFont);
			fldYPt.addActionListener(this);
			
			JPanel q = new JPanel();
			q.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
			q.setLayout(new GridLayout(1,2,0,0));
			{
				q.add(fldXPt);
				q.add(fldYPt);
			}
			
			JPanel r = new JPanel();
			r.setLayout(new BorderLayout());
			{
				Box b = Box.createHorizontalBox();
				b.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
				{
					JScrollPane pnPtsScroll = new JScrollPane(lstKeys);
					pnPtsScroll.setPreferredSize(new Dimension(125,280));
					pnPtsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					b.add(pnPtsScroll);
				}
				r.add(b,BorderLayout.CENTER);
				r.add(q,BorderLayout.SOUTH);
				{
					JPanel s = new JPanel();
					s.setBorder(BorderFactory.createEmptyBorder(0,15,0,0));
					s.setLayout(new GridLayout(1,2,10,0));
					r.add(s,BorderLayout.NORTH);
				}
			}
			
			p.add(canvas,BorderLayout.CENTER);
			p.add(buttonPanel,BorderLayout.SOUTH);
			p.add(r,BorderLayout.EAST);
			
			// Without this call the canvas is not linked to the key list or the point fields.
			canvas.bindControls(lstKeys,fldXPt,fldYPt);
		}
		// Reset and Accept start disabled, so they cannot be used before a field edit.
		this.setEditMode(false);
		
		this.add(p);
	}
	
	/**
	 * @return the text of field i: the point count as an integer, the others with two decimals
	 */
	private String fieldText(int i) {
		// For example a point count of 21.0 shows as "21", and a y-high of 10 shows as "10.00".
		return i==2 ? String.format(Nova.locale,"%1d",values[i].intValue()) : String.format(Nova.locale,"%3.2f",values[i]);
	}

	/**
	 * Takes the values of the canvas's curve and shows them in the fields.
	 */
	private void showCurveValues() {
		// Reloads values from the curve, overwriting any parsed field values still held in the
		// shared array.
		values = canvas.getFunction().getSettings();
		for (int i=0;i<fields.length;i++)
			fields[i].setText(fieldText(i));
	}

	public void setEditMode(boolean editMode) {
		this.editMode=editMode;
		this.lblMode.setText(editMode? "Edit Mode" : "");
		this.btnOkay.setEnabled(editMode);
		this.btnReset.setEnabled(editMode);
	}
	
	/**
	 * @param f
	 */
	public void setCurve(Curve f) {
		canvas.setFunction(f);
	}
	
	public void resetCurve() {
		canvas.undo();
	}
	
	/**
	 * @return the parameter field values, keeping the previous value where a field does not parse
	 */
	public Double[] readValues() {
		// Writes into the shared values array and returns that same array, so callers see later
		// changes to it.
		for (int i=0;i<fieldNames.length;i++)
			try {
				// Parsed with Nova.numberFormat, as actionPerformed does and the fields are written.
				values[i]=Nova.numberFormat.parse(fields[i].getText()).doubleValue();
			} catch (Exception e) {
			}
		return values;
	}

	public String getName() {
		return this.curveName;
	}

	public void actionPerformed(ActionEvent evt) {
		// The checkbox and button cases each return, so only text field events reach the cast at
		// the end.
		if (evt.getSource().equals(chkStep)) {
			canvas.setStepMode(chkStep.isSelected());
			this.repaint();
			return;
		}
		if (evt.getSource().equals(this.chkShowPoints)) {
			canvas.setShowPoints(chkShowPoints.isSelected());
			this.repaint();
			return;
		}
		if (evt.getSource().equals(btnReset)) {
			// canvas.undo() is called before showCurveValues, so the fields are reloaded from
			// whatever curve the canvas holds after it.
			canvas.undo();
			// The fields show the restored curve again.
			showCurveValues();
			this.repaint();
			this.setEditMode(false);
			return;
		}
		if (evt.getSource().equals(btnOkay)) {
			boolean success = false;
			Double key = 0.0;
			// A field whose text does not parse is skipped and the other fields are still applied.
			for (int i=0;i<fields.length;i++)
				try {
					canvas.setParameter(i,Nova.numberFormat.parse(fields[i].getText()).doubleValue());
				} catch (Exception parseErr) {
					this.repaint();
				}
			
			// If either point field does not parse, no point is set and key stays 0.0 unselected.
			try {
				double fx = Nova.numberFormat.parse(fldXPt.getText()).doubleValue();
				double fy = Nova.numberFormat.parse(fldYPt.getText()).doubleValue();
				
				canvas.setPointAt(new Point2D.Double(fx,fy));
				key = fx;
				success = true;
			} catch (Exception parseErr) {
				this.repaint();
			}
			this.canvas.redo();
			if (success) {
				this.lstKeys.setSelectedValue(key,true);
				this.lstKeys.requestFocus();
			}

			// A copy is sent, so later edits in this panel do not change the curve GraphTerm
			// stores.
			this.graphTerm.setFunctionValues(canvas.getFunction().copy(),this.curveIndex);
			this.setEditMode(false);
			return;
		}
		// update on ENTER
		if (evt.getSource().equals(fldYPt)) {
			try {
				double fx = Nova.numberFormat.parse(fldXPt.getText()).doubleValue();
				double fy = Nova.numberFormat.parse(fldYPt.getText()).doubleValue();
				
				canvas.setPointAt(new Point2D.Double(fx,fy));
				this.lstKeys.setSelectedValue(fx,true);
				this.lstKeys.requestFocus();
			} catch (Exception parseErr) {
				this.repaint();
			}
			
		}
		
		
		// update field
		JTextField srcField = (JTextField)evt.getSource();
		try {
			for (int i=0;i<fields.length;i++) {
				if (fields[i].equals(srcField)) {
					// A parse failure throws before setParameter, so the curve keeps its previous
					// value for that field.
					canvas.setParameter(i,Nova.numberFormat.parse(srcField.getText()).doubleValue());
					this.canvas.rebuild();
					this.canvas.validate();
					// A successful edit turns on edit mode, enabling Reset and Accept.
					this.setEditMode(true);
					break;
				}
			}
		} catch (Exception ex) {		
			// Every field shows the curve's values again, earlier successful edits included.
			showCurveValues();
		}
	}
	
	public void setFields(double xLow, double xHigh, int pointCount, double yLow, double yHigh) {
		// Unlike fieldText, these use Nova.numberFormat, so the text may differ in decimals from
		// what the constructor showed.
		fields[0].setText(Nova.numberFormat.format(xLow));
		fields[1].setText(Nova.numberFormat.format(xHigh));
		fields[2].setText(Integer.toString(pointCount));
		fields[3].setText(Nova.numberFormat.format(yLow));
		fields[4].setText(Nova.numberFormat.format(yHigh));
	}
	
	public Curve getCurve() {
		return this.canvas.getFunction();
	}

	/**
	 * @param d
	 * @return
	 */
	public Object valueAt(Double d) {
		return this.canvas.valueAt(d);
	}
	
}
