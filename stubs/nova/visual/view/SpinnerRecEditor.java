// Stand-in for the host: fields that edit a range record's minimum, maximum and decimals.
package nova.visual.view;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nova.visual.doc.RecordInterface;

public class SpinnerRecEditor extends JPanel {
	private final RecordInterface rec;
	private final JSpinner min, max, decimals;

	public SpinnerRecEditor( Object owner, RecordInterface rec ) {
		super( new GridLayout( 0, 2 ) );
		this.rec = rec;
		min = new JSpinner( new SpinnerNumberModel( rec.getMin(), -1e9, 1e9, 1.0 ) );
		max = new JSpinner( new SpinnerNumberModel( rec.getMax(), -1e9, 1e9, 1.0 ) );
		decimals = new JSpinner( new SpinnerNumberModel( rec.getDecimals(), 0, 10, 1 ) );
		add( new JLabel( "Minimum" ) );
		add( min );
		add( new JLabel( "Maximum" ) );
		add( max );
		add( new JLabel( "Decimals" ) );
		add( decimals );
	}

	/** Hands the edited range to the record. */
	public void applyChanges() {
		rec.setRange( (Double)min.getValue(), (Double)max.getValue(), (Integer)decimals.getValue() );
	}
}
