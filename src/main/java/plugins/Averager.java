package plugins;

import java.util.Hashtable;

import nova.common.GridRecord;
import nova.common.GridSize;
import nova.common.IndexedRecord;
import nova.common.InputMode;
import nova.common.InputRecord;
import nova.common.SourceIndex;
import nova.visual.NVFrame;
import nova.visual.doc.Document;

/**
 * Average the values sent to the
 * inputs of this averager.
 */
public class Averager extends Document {

	private static final int[] portTypes = { 6 };

	private static final String[] portNames = { "Input", "Output" };

	public static String icon = "average.png";

	public static String info = "Averager";

	private Double[][] grid;

	private Hashtable values;

	private int valueCount;

	private int rowCount;

	private int columnCount;

	private InputMode mode = InputMode.DEFAULT;

	/**
	 * Constructor.
	 * @param sSerial serial ID
	 * @param iDoc doc ID
	 * @param master master frame
	 */
	public Averager( String sSerial, Integer iDoc, NVFrame master ) {
		super( sSerial, iDoc, master );
		initDocument();
		reset();
	}

	/**
	 * Initialize the ports.
	 */
	public void initPorts() {
		setPortLabels( portNames );
	}

	/**
	 * Read the current values of the inputs.
	 * @see nova.visual.doc.Document#reset()
	 */
	@Override
	public void reset() {
		Double o;
		SourceIndex idx;
		// Each input source is read once with its position as the context argument: a SourceIndex
		// per cell in GRID mode, or an int index in LIST mode.
		switch( mode ) {
			case GRID:
				for( int i = 0; i < rowCount; i++ ) {
					for( int j = 0; j < columnCount; j++ ) {
						idx = new SourceIndex( i, j );
						inputContext.setArgument( idx );
						o = (Double)readInput( 0.0, 0, inputContext );
						grid[i][j] = o;
					}
				}
				break;
			case LIST:
				valueCount = getSourceCount( 0 );
				values.clear();
				for( int i = 0; i < valueCount; i++ ) {
					inputContext.setArgument( i );
					o = (Double)readInput( 0.0, 0, inputContext );
					// Hashtable rejects null values, so null readings are left out of the table
					// and never count toward the average.
					if( o != null )
						values.put( i, o );
				}
				break;
		}
	}

	/**
	 * Use input on port 0 to set the mode.
	 */
	public void configure() {
		InputMode inputMode = getInputMode( 0 );
		// A null mode returns early and leaves the mode, grid and table as they were.
		if( inputMode == null )
			return;
		mode = inputMode;
		switch( mode ) {
			case GRID:
				GridSize s = getGridSize( 0 );
				rowCount = s.rows;
				columnCount = s.columns;
				// Cells start null and are not counted by average() until a record writes them.
				grid = new Double[rowCount][columnCount];
				break;
			case LIST:
				valueCount = getSourceCount( 0 );
				values = new Hashtable();
				break;
		}
	}

	/**
	 * Sample the values of any non-null inputs to the processor.
	 * @param t time step
	 */
	public void addSample( double t ) {
		Double value;
		int iIndex;
		// A null value in a GridRecord clears its cell so it stops counting. Other records are
		// treated as IndexedRecord, and a null value removes the key because Hashtable cannot hold
		// null.
		for( InputRecord record : getInputRecords( t, 0 ) ) {
			value = (Double)record.value;
			if( record instanceof GridRecord ) {
				final SourceIndex idx = ((GridRecord)record).getCell();
				grid[idx.getRow()][idx.getColumn()] = value;
			} else {
				iIndex = ((IndexedRecord)record).getIndex();
				if( value == null )
					values.remove( iIndex );
				else
					values.put( iIndex, value );
			}
		}
		// The output is rewritten after every call, even when no records arrived.
		setOutput( 0, outputContext, average() );
	}

	/**
	 * Compute the current running average.
	 * @return the current running average
	 */
	private double average() {
		int count = 0;
		Double value;
		double total = 0;
		switch( mode ) {
			case GRID:
				for( int i = 0; i < rowCount; i++ ) {
					for( int j = 0; j < columnCount; j++ ) {
						if( grid[i][j] != null ) {
							total += grid[i][j];
							count++;
						}
					}
				}
				break;
			case LIST:
				int i;
				for( Object o : values.keySet() ) {
					i = (Integer)o;
					value = (Double)values.get( i );
					if( value == null )
						continue;
					total += value;
					count++;
				}
				break;
		}
		// With no non-null values the result is 0.0 rather than 0/0. Example: cells 2.0, null and
		// 4.0 give 6.0 / 2 = 3.0.
		if( count > 0 )
			return total / count;
		return 0.0;
	}

	/**
	 * @return the name of this device.
	 */
	public String getName() {
		return "Averager";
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
		return 1;
	}

	/**
	 * @return the port types.
	 */
	public int[] getPortTypes() {
		return portTypes;
	}
}
