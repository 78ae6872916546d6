package plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nova.common.ContextKind;
import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.Document;
import nova.visual.doc.util.ValueControl;
import nova.visual.util.Bindable;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

/**
 * Keep banks of values for the bound controls and switch
 * between them.
 */
public class BankSwitch extends Document
											 implements Bindable {

	public static int FLAVOR = 2;

	/**
	 * The default bank count.
	 */
	private static final int defaultCount = 1;

	private static final int defaultInputs = 0;

	private static final int defaultBank = 0;

	private final static double defaultValue = 0.0;

	private static final String CURRENT_KEY = "Current";

	private static final String COUNT_KEY = "Count";

	private static final String INPUTS_KEY = "Inputs";

	private static final String VALUES_KEY = "Values";

	public static String icon = "bankswitch.png";

	public static String info = "Bank Switch";

	// property change support
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

	// table of indexes for each bound slider
	private HashMap bankIndexes = new HashMap();

	// values indexed by input and bank
	private Double[][] values;

	/**
	 * Set while notifyBanks fires, so values echoed back by bound controls are not written into
	 * the banks again.
	 */
	private boolean notifying = false;

	/**
	 * Only the fresh constructor leaves this true. bind() then seeds every bank from the control
	 * instead of pushing stored values to it.
	 */
	private boolean initializing = true;

	private int bankCount = 1;

	private int inputCount = 0;

	int currentBank = 0;

	/**
	 * Create the labels.
	 * @param iInputCount
	 * @param iOutputCount
	 * @return port labels.
	 */
	public static String[] LABELS(
		Integer iInputCount,
		Integer iOutputCount ) {
		// Inputs come first and outputs follow. For 2 inputs and 2 outputs: In_00, In_01, Out_00,
		// Out_01.
		String[] labels =
			new String[iOutputCount.intValue() + iInputCount.intValue()];
		for( int i = 0; i < iInputCount.intValue(); i++ ) {
			labels[i] = String.format( "In_%02d", i );
		}
		for( int i = iInputCount.intValue();
			i < iInputCount.intValue() + iOutputCount.intValue();
			i++ ) {
			labels[i] =
				String.format( "Out_%02d", i - iInputCount.intValue() );
		}
		return labels;
	}

	/**
	 * Constructor.
	 * @param sSerial
	 * @param id
	 * @param master
	 */
	public BankSwitch( String sSerial, Integer id, NVFrame master ) {
		super( sSerial, id, master );
		initProperties();
		initDocument();
	}

	/**
	 * Constructor.
	 * @param sSerial
	 * @param id
	 * @param definition saved state.
	 * @param master
	 */
	public BankSwitch(
		String sSerial,
		Integer id,
		DocState definition,
		NVFrame master ) {
		super( sSerial, id, definition, master );
		// Cleared before loadState so any bind() during the restore keeps the restored values.
		initializing = false;
		initProperties();
		loadState( definition );
	}

	/**
	 * Initialize the private properties of this document.
	 */
	public void initProperties() {
		addProperties(
			new String[] { COUNT_KEY, Integer.toString( defaultCount ), INPUTS_KEY,
				Integer.toString( defaultInputs ), CURRENT_KEY, Double.toString( defaultValue ), VALUES_KEY,
				Double.toString( defaultValue ) } );
		setMenuItems( new String[] { "Properties" } );
	}

	/**
	 * Restore private properties and set up the ports.
	 */
	public void initPorts() {
		// The counts must be read before loadValues sizes the array. saveValues then rewrites the
		// property to the new dimensions, padding with 0.0 or dropping extra items.
		bankCount = getBankCount();
		inputCount = readInputs();
		currentBank = getCurrentBank();
		loadValues();
		saveValues();
		setPortLabels( LABELS( getInputCount(), getOutputCount() ) );
		notifyBanks();
	}

	/**
	 * @return the number of inputs.
	 */
	public int getInputCount() {
		return readInputs();
	}

	/**
	 * @return the number of inputs.
	 */
	public int getOutputCount() {
		// There is one output per input row, so both counts read the same property.
		return readInputs();
	}

	/**
	 * @return the number of inputs.
	 */
	public int readInputs() {
		return getIntProperty( INPUTS_KEY, defaultInputs );
	}

	/**
	 * @param n
	 */
	public void setInputs( int n ) {
		setIntProperty( INPUTS_KEY, n );
	}

	/**
	 * @return the number of banks.
	 */
	public int getBankCount() {
		return getIntProperty( COUNT_KEY, defaultCount );
	}

	/**
	 * @param n
	 */
	public void setBankCount( int n ) {
		setIntProperty( COUNT_KEY, n );
	}

	/**
	 * @return the current index
	 */
	public int getCurrentBank() {
		return getIntProperty( CURRENT_KEY, defaultBank );
	}

	/**
	 * 
	 * @param n
	 */
	public void setCurrentBank( int n ) {
		setIntProperty( CURRENT_KEY, n );
	}

	/**
	 * Load the values in string context.
	 * key = VALUES_KEY.
	 */
	public void loadValues() {
		String str = getProperty( VALUES_KEY );
		// Values are stored flattened, input by input. For 2 inputs and 3 banks the order is
		// in0/b0, in0/b1, in0/b2, in1/b0 and so on. Missing items become 0.0, extra items are
		// ignored, and Double.parseDouble throws on a malformed item.
		values = new Double[inputCount][bankCount];
		String[] items;
		if( str == null || str.length() <= 0 )
			items = new String[0];
		else
			items = str.split( "," );
		int pos = 0;
		for( int i = 0; i < inputCount; i++ ) {
			for( int j = 0; j < bankCount; j++ ) {
				values[i][j] = pos < items.length ? Double.parseDouble( items[pos++] )
					: defaultValue;
			}
		}
	}

	/**
	 * Persist the current values.
	 */
	public void saveValues() {
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < values.length; i++ ) {
			for( int j = 0; j < values[i].length; j++ ) {
				// The separator is left off after the last element so the string splits back to
				// exactly rows × banks items.
				sb.append( Double.toString( values[i][j] ) )
					.append(
						i == values.length - 1 && j == values[i].length - 1 ? "" : "," );
			}
		}
		setProperty( VALUES_KEY, sb.toString() );
	}

	/**
	 * Edit the properties.
	 * @param iInset inset
	 */
	public void editProperties( int iInset ) {
		int bankCount = getBankCount();
		int inputs = readInputs();
		SpinnerNumberModel bankModel =
			new SpinnerNumberModel( bankCount, 1, 1000, 1 );
		SpinnerNumberModel inputModel =
			new SpinnerNumberModel( inputs, 0, 1000, 1 );
		JSpinner bankSpinner = new JSpinner( bankModel );
		JSpinner inputSpinner = new JSpinner( inputModel );
		JLabel bankLabel = new JLabel( "Bank Count" );
		JLabel inputLabel = new JLabel( "Input Count" );
		JPanel panel = new JPanel();
		panel.setLayout( new GridLayout( 0, 2 ) );
		panel.add( bankLabel );
		panel.add( bankSpinner );
		panel.add( inputLabel );
		panel.add( inputSpinner );
		Box box = Box.createVerticalBox();
		box.add( panel );
		int iChoice =
			JOptionPane.showConfirmDialog(
				getDialogParent(),
				box,
				"Set Bank Switch Properties",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE );
		if( iChoice != JOptionPane.OK_OPTION )
			return;
		int newBankCount = (Integer)bankModel.getValue();
		// The values are stored again in the new bank count, so that loadValues reads each input's
		// first banks back; a bank that is added starts at 0.0.
		for( int i = 0; i < values.length; i++ ) {
			Double[] banks = values[i];
			values[i] = new Double[newBankCount];
			for( int j = 0; j < newBankCount; j++ )
				values[i][j] = j < banks.length ? banks[j] : defaultValue;
		}
		saveValues();
		setBankCount( newBankCount );
		setInputs( (Integer)inputModel.getValue() );
		// Keeps the current bank inside 0..newBankCount-1; for example, bank 4 becomes 2 when the
		// count drops to 3.
		if( currentBank >= newBankCount ) {
			currentBank = newBankCount - 1;
			setCurrentBank( currentBank );
		}
		setModified( true );
		rebuildPorts();
		saveValues();
	}

	/**
	 * @return the preferred size of the view.
	 */
	public Dimension getPreferredSize() {
		return new Dimension( 200, 50 );
	}

	/**
	 * @return the color of this device.
	 */
	public Color getColor() {
		return Color.green;
	}

	/**
	 * Create the view of this device.
	 * @param context view context
	 */
	public DocView createView( ViewContext context ) {
		return new BankSwitch$BankSwitchView( this, context );
	}

	/**
	 * Compute the current value. If the context names a bank, use it.
	 * @param t time
	 * @param i channel
	 * @param ctx value context
	 */
	public Double computeValue( double t, int i, ValueContext ctx ) {
		// An INDEXED context picks the bank by its argument; any other context uses the current
		// bank. i counts the input ports as well, so with 3 inputs, port 4 reads row 1.
		Integer bank =
			ctx.getKind() == ContextKind.INDEXED ? (Integer)ctx.getArgument() : currentBank;
		return values[i - getInputCount()][bank];
	}

	/**
	 * Notify the banks of a state change.
	 */
	final void notifyBanks() {
		notifying = true;
		HashMap newValues = new HashMap();
		for( Object key : bankIndexes.keySet() ) {
			// Each bound control gets its own port's value in the current bank. The old value is
			// null, so PropertyChangeSupport always delivers the event.
			newValues.put( key, values[(Integer)bankIndexes.get( key )][currentBank] );
		}
		changeSupport.firePropertyChange( "bankSwitch", null, newValues );
		notifying = false;
	}

	/**
	 * Handle a property change with instance of { Double } as value.
	 */
	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		if( notifying )
			return;
		Object src = evt.getSource();
		Object target = evt.getNewValue();
		Integer index = (Integer)bankIndexes.get( src );
		// Events from unbound sources or with non-Double values are ignored. An edit changes only
		// the current bank.
		if( index != null && target instanceof Double ) {
			values[index][currentBank] = (Double)target;
			saveValues();

		}
	}

	/**
	 * Bind a control to an input port.
	 * @param slider bound control
	 * @param iPort input port
	 */
	public void bind( Bindable slider, int iPort ) {
		changeSupport.addPropertyChangeListener( slider );
		bankIndexes.put( slider, iPort );
		// After a restore, the stored values are pushed to every bound control. On a new document,
		// every bank of this port is seeded with the control's current value, or 0.0.
		if( !initializing ) {
			notifyBanks();
		} else {
			Double target;
			if( slider instanceof ValueControl ) {
				target = (Double)((ValueControl)slider).getCurrentValue();
			} else {
				target = defaultValue;
			}
			for( int i = 0; i < bankCount; i++ ) {
				values[iPort][i] = target;
			}
			saveValues();
		}
	}

	/**
	 * Unbind a control from an input port.
	 * @param slider bound control
	 * @param iPort input port
	 */
	public void unbind( Bindable slider, int iPort ) {
		changeSupport.removePropertyChangeListener( slider );
		bankIndexes.remove( slider );
		// Unbinding resets this port's row to 0.0 in all banks; the property is not rewritten
		// here.
		for( int i = 0; i < bankCount; i++ ) {
			values[iPort][i] = defaultValue;
		}
	}

	/**
	 * @see nova.visual.doc.Document#getOutputValue(double, int, ValueContext)
	 */
	@Override
	public Object getOutputValue( double t, int i, ValueContext ctx ) {
		return computeValue( t, i, ctx );
	}

	/**
	 * Create the editor of this device.
	 * @param context view context
	 */
	public ViewComponent createEditor( ViewContext context ) {
		return createView( context );
	}
}
