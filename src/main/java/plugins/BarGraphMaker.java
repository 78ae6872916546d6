package plugins;

import java.awt.Color;
import java.awt.Dimension;

import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.Document;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

/**
 * Collect the input samples into bars of averaged values.
 */
public class BarGraphMaker extends Document {

	private static final int defaultSize = 1;

	private static final int defaultWidth = 1;

	private static final String SIZE_KEY = "Size";

	private static final String WIDTH_KEY = "Width";

	public static String icon = "bargraph.png";

	public static String info = "Bar Graph Maker";

	private Double[] values;

	private int capacity;

	private int sampleWidth;

	private int currentBar = 0;

	private int samplesInBar = 0;

	/**
	 * Create the input and output labels for this device.
	 * @param iInputCount
	 * @param iOutputCount
	 * @return port labels.
	 */
	public static String[] LABELS( Integer iInputCount,
		Integer iOutputCount ) {
		String[] labels =
			new String[iOutputCount.intValue() + iInputCount.intValue()];
		// Port 0 is the only input. Outputs follow it, so Out_00 is port 1.
		labels[0] = "In";
		for( int i = 0; i < iOutputCount.intValue(); i++ ) {
			labels[i + 1] = String.format( "Out_%02d", i );
		}
		return labels;
	}

	/**
	 * Constructor.
	 * @param sSerial
	 * @param id doc id
	 * @param master
	 */
	public BarGraphMaker( String sSerial, Integer id, NVFrame master ) {
		super( sSerial, id, master );
		initProperties();
		initDocument();
	}

	/**
	 * Constructor.
	 * @param sSerial
	 * @param id doc id
	 * @param definition
	 * @param master
	 */
	public BarGraphMaker( String sSerial, Integer id,
		DocState definition, NVFrame master ) {
		super( sSerial, id, definition, master );
		initProperties();
		loadState( definition );
	}

	/**
	 * Initialize the properties for this device.
	 */
	public void initProperties() {
		addProperties(
			new String[] { SIZE_KEY, Integer.toString( defaultSize ) } );
		addProperties(
			new String[] { WIDTH_KEY, Integer.toString( defaultWidth ) } );
	}

	/**
	 * Initialize the port map.
	 */
	public void initPorts() {
		// One bar per Size, each starting at 0.0.
		values = new Double[getSize()];
		for( int i = 0; i < values.length; i++ )
			values[i] = 0.0;
		setPortLabels( LABELS( getInputCount(), getOutputCount() ) );
	}

	/**
	 * @return the name of this device.
	 */
	public String getName() {
		return "Bar Graph Maker";
	}

	/**
	 * Set the number of bars.
	 * @param iSize number of bars
	 */
	public void applySize( Integer iSize ) {
		setSize( iSize );
	}

	/**
	 * @return the number of inputs.
	 */
	public int getInputCount() {
		return 1;
	}

	/**
	 * @return the number of outputs.
	 */
	public int getOutputCount() {
		return getSize();
	}

	/**
	 * @param i
	 * @return always 0.0.
	 */
	public Double getBar( int i ) {
		return 0.0;
	}

	/**
	 * @see nova.visual.doc.Document#reset()
	 */
	@Override
	public void reset() {
		for( int i = 0; i < values.length; i++ ) {
			values[i] = 0.0;
		}
		currentBar = 0;
		samplesInBar = 0;
	}

	/**
	 * @return the preferred size of the view.
	 */
	public Dimension getPreferredSize() {
		return new Dimension( 200, 70 );
	}

	/**
	 * @return the color of this device.
	 */
	public Color getColor() {
		return Color.orange;
	}

	/**
	 * Add the current value to the current bar.
	 * @param t time
	 */
	public void addSample( double t ) {
		// Once every bar is full, further samples are ignored until reset() or configure().
		if( currentBar >= capacity )
			return;
		Double sample = (Double)readInput( t, 0, ValueContext.empty() );
		if( sample == null )
			return;
		// This keeps a running mean: new = (old × n + x) / (n + 1). Example: a bar at 2.0 after
		// one sample takes 4.0 and becomes (2 + 4) / 2 = 3.0.
		values[currentBar] = values[currentBar] * samplesInBar + sample;
		values[currentBar] /= ++samplesInBar;
		// After sampleWidth samples the next bar starts.
		if( samplesInBar == sampleWidth ) {
			currentBar++;
			samplesInBar = 0;
		}
	}

	/**
	 * Read the size and width and clear the bars.
	 */
	public void configure() {
		// Size and width are cached here, so property changes affect sampling only at the next
		// configure().
		capacity = getSize();
		sampleWidth = getWidth();
		reset();
	}

	/**
	 * @see nova.visual.doc.Document#getValue(double, int)
	 */
	@Override
	public Object getValue( double t, int i ) {
		// i counts the input port, so Out_00 at port 1 reads bar 0.
		return values[i - getInputCount()];
	}

	/**
	 * @return the number of bars.
	 */
	public int getSize() {
		return getIntProperty( SIZE_KEY, defaultSize );
	}

	/**
	 * @param n the number of bars
	 */
	public void setSize( int n ) {
		// Unchanged values return early so propertiesChanged is not fired for nothing.
		if( getSize() == n )
			return;
		setIntProperty( SIZE_KEY, n );
		propertiesChanged();
	}

	/**
	 * 
	 * @return the number of samples per bar
	 */
	public int getWidth() {
		return getIntProperty( WIDTH_KEY, defaultWidth );
	}

	/**
	 * @param n
	 */
	public void setWidth( int n ) {
		if( getWidth() == n )
			return;
		setIntProperty( WIDTH_KEY, n );
		propertiesChanged();
	}

	/**
	 * Create the view of this device.
	 * @param ctx view context
	 */
	public DocView createView( ViewContext ctx ) {
		return new BarGraphMaker$BarGraphMakerView( this, ctx );
	}

	/**
	 * 
	 * @param n
	 * @return the value of bar n
	 */
	public Object getBarValue( int n ) {
		return getBar( n );
	}

	/**
	 * Create the editor of this device.
	 * @param context view context
	 */
	public ViewComponent createEditor( ViewContext context ) {
		return createView( context );
	}
}
