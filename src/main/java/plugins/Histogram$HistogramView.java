/*
 * Shows a histogram's bucket count, low bound and high bound in three spinners, and writes each
 * user edit back to the owning Histogram, marking it changed. buildUi lays out the spinners,
 * registers this view as their listener and then calls syncFromOwner. syncFromOwner loads the
 * owner's values, and stateChanged ignores the events that loading causes.
 */
package plugins;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

class HistogramView extends DocView implements ChangeListener {
	private JSpinner binsSpinner;
	private JSpinner lowSpinner;
	private JSpinner highSpinner;
	/**
	 * True only while syncFromOwner sets the spinners, so its own value changes do not call the
	 * owner's setters or markChanged.
	 */
	private boolean suppressEvents = false;
	final Histogram owner;

	public HistogramView(Histogram owner, ViewContext vc) {
		super(vc);
		this.owner = owner;
		buildUi();
	}

	public void buildUi() {
		removeAll();

		// The bucket count ranges from 1 to 1000, and the bound spinners step by 0.01 between
		// -1000 and 1000.
		SpinnerNumberModel binsModel = new SpinnerNumberModel(1, 1, 1000, 1);
		binsSpinner = new JSpinner(binsModel);
		SpinnerNumberModel lowModel = new SpinnerNumberModel(0., -1000., 1000., 0.01);
		lowSpinner = new JSpinner(lowModel);
		SpinnerNumberModel highModel = new SpinnerNumberModel(0., -1000., 1000., 0.01);
		highSpinner = new JSpinner(highModel);

		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		setLayout(new GridLayout(3, 2, 0, 0));
		add(new JLabel("Bucket Count"));
		add(binsSpinner);
		add(new JLabel("Low"));
		add(lowSpinner);
		add(new JLabel("High"));
		add(highSpinner);

		binsSpinner.addChangeListener(this);
		lowSpinner.addChangeListener(this);
		highSpinner.addChangeListener(this);

		validate();
		syncFromOwner();
	}

	public void syncFromOwner() {
		suppressEvents = true;
		binsSpinner.setValue(owner.getBins());
		lowSpinner.setValue(owner.getLow());
		highSpinner.setValue(owner.getHigh());
		suppressEvents = false;
		repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (suppressEvents) {
			return;
		}
		if (e.getSource().equals(binsSpinner)) {
			owner.setBins(toInt(binsSpinner.getValue()));
		} else if (e.getSource().equals(lowSpinner)) {
			owner.setLow(((Number) lowSpinner.getValue()).doubleValue());
		} else {
			owner.setHigh(((Number) highSpinner.getValue()).doubleValue());
		}
		owner.markChanged();
	}

	/**
	 * Accepts a Double, rounded to the nearest integer (rint rounds 2.5 to 2), or an Integer; any
	 * other type fails the cast.
	 */
	private int toInt(Object value) {
		if (value instanceof Double) {
			return (int) Math.rint((Double) value);
		}
		return ((Integer) value).intValue();
	}
}
