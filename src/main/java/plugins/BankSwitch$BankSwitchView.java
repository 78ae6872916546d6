/*
 * Shows a spinner that picks the owner's current bank, from 0 to one less than its bank count,
 * next to a label giving the count. build creates the widgets and ends with refresh, which copies
 * the owner's state into them. A user change reaches stateChanged, which stores the bank on the
 * owner and has the owner notify its bound controls.
 */
package plugins;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

/**
 * View for the bank switch.
 */
public class BankSwitch$BankSwitchView extends DocView
		implements ChangeListener {

	private SpinnerNumberModel model;

	private JLabel countLabel;

	private JSpinner spinner;

	/**
	 * Set while refresh writes into the spinner, so stateChanged ignores changes caused by the
	 * code itself rather than by the user.
	 */
	private boolean updating = false;

	final BankSwitch owner;

	/**
	 * Constructor.
	 * @param bank
	 * @param ctx
	 */
	public BankSwitch$BankSwitchView( BankSwitch bank, ViewContext ctx ) {
		super( ctx );
		owner = bank;
		build();
	}

	/**
	 * Construct the view graph.
	 */
	public void build() {
		removeAll();
		model =
			new SpinnerNumberModel(
				owner.getCurrentBank(),
				0,
				owner.getBankCount() - 1,
				1 );
		spinner = new JSpinner( model );
		spinner.addChangeListener( this );
		setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) );
		add( new JLabel( "Bank Selection" ) );
		add( spinner );
		countLabel =
			new JLabel(
				String.format( "of %d", owner.getBankCount() ) );
		add( countLabel );
		validate();
		refresh();
	}

	/**
	 * Refresh the view.
	 */
	public void refresh() {
		updating = true;
		model.setMaximum( owner.getBankCount() - 1 );
		spinner.setValue( owner.getCurrentBank() );
		countLabel.setText(
			String.format( "of %d", owner.getBankCount() ) );
		updating = false;
		repaint();
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
	 */
	@Override
	public void stateChanged( ChangeEvent e ) {
		if( updating )
			return;
		// Both the field and the stored property are set; notifyBanks then sends the chosen bank's
		// values to the bound controls.
		owner.currentBank = toIndex( spinner.getValue() );
		owner.setCurrentBank( owner.currentBank );
		owner.notifyBanks();
	}

	/**
	 * Coerce the model value to { int }.
	 * @param value model value
	 */
	private int toIndex( Object value ) {
		if( value instanceof Double ) {
			return (int)Math.rint( (Double)value );
		}
		return (Integer)value;
	}
}
