// Stand-in for the host: the base of a document item; a run is configure(), reset() and updateAfterChange(),
// then each step the changed nodes of a network input as InputMessages to applyInput, and addSample(t).
package nova.visual.doc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import nova.common.GridSize;
import nova.common.InputMode;
import nova.common.IndexedRecord;
import nova.common.InputMessage;
import nova.common.InputRecord;
import nova.common.ValueContext;
import nova.visual.DocState;
import nova.script.host.Node;
import nova.visual.NVFrame;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;
import nova.visual.view.display.Publisher;

public class Document extends DocItem {
	protected ValueContext inputContext = new ValueContext();
	protected ValueContext outputContext = new ValueContext();
	protected ValueContext nodeContext = new ValueContext();
	protected ValueContext lookupContext = new ValueContext();
	public Integer selectedCell = 0;
	private final Map<Integer, Object> stored = new HashMap<>();
	private final Map<Integer, Map<Object, Object>> applied = new HashMap<>();
	private final Publisher eventBus = new Publisher();

	public Document( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public Document( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	public void initDocument() {
		initPorts();
		bindControls();
	}

	public void loadState( DocState state ) {
		mergeState( state );
		initPorts();
		bindControls();
	}

	public void initPorts() {
	}

	/** A new document: its settings are loaded and its view made. */
	public void initNew() {
		loadSettings();
		hostView();
	}

	@Override
	public void restoreState( DocState state ) {
		mergeState( state );
		initNew();
	}

	public void loadSettings() {
	}

	public DocView createRasterView( ViewContext context ) {
		return null;
	}

	@Override
	protected ViewComponent newView( ViewContext context ) {
		DocView raster = createRasterView( context );
		return raster != null ? raster : createView( context );
	}

	public void setActions( String[] labels ) {
		putMenuItems( labels );
	}

	public void performAction( int index ) {
	}

	public void setPortCounts( int inputs, int outputs ) {
	}

	public void setDimensions( int rows, int columns ) {
	}

	public void notifySizeChanged( boolean changed ) {
		refreshView();
	}

	public void updateNodes() {
	}

	public void updateAfterChange() {
	}

	public void applyInput( int port, Object message, boolean flag ) {
	}

	public Publisher getEventBus() {
		return eventBus;
	}

	public void sendOutputs( double t, int[] ports ) {
	}

	public int getNodeCount( int port ) {
		return source( port ) == null || source( port ).getNodes() == null ? 0 : source( port ).getNodes().size();
	}

	public Vector<Node> getNodes( int port ) {
		return source( port ) == null || source( port ).getNodes() == null ? new Vector<>() : source( port ).getNodes();
	}

	/** The value of the element keyed by the context on a port, or the source's view updater. */
	public Object getInputValue( double t, int port, ValueContext ctx ) {
		return sourceValue( t, port, ctx.getKey() );
	}

	/** Records a value of an output (port counted among all ports) for the context's key. */
	protected void applyValue( int port, double t, ValueContext ctx, Object value ) {
		applied.computeIfAbsent( port - getInputCount(), k -> new TreeMap<>() ).put( ctx.getKey(), value );
	}

	public Object computeValue( double value, int port, ValueContext ctx ) {
		return value;
	}

	public Boolean getBooleanProperty( String key ) {
		return Boolean.valueOf( getProperty( key ) );
	}

	public double getDoubleOrDefault( String key, Double dflt ) {
		return getDoubleProperty( key, dflt );
	}

	public boolean getBooleanOrDefault( String key, Boolean dflt ) {
		return getProperty( key ) == null ? dflt : getBooleanProperty( key );
	}

	public int getIntOrDefault( String key, Integer dflt ) {
		return getIntProperty( key, dflt );
	}

	public void addProperties( String[] kv ) {
		mergeProperties( kv );
	}

	public void rebuildPorts() {
		unbindControls();
		initPorts();
		bindControls();
		refreshView();
	}

	public void propertiesChanged() {
		rebuildPorts();
	}

	public void configure() {
	}

	public void reset() {
	}

	public void addSample( double t ) {
	}

	public void editProperties( int index ) {
	}

	public Object getValue( double t, int port ) {
		return null;
	}

	public Object getOutputValue( double t, int port, ValueContext ctx ) {
		return getValue( t, port );
	}

	public void setOutput( int index, ValueContext ctx, Object value ) {
		stored.put( index, value );
	}

	public Object readInput( double t, int port, ValueContext ctx ) {
		return sourceValue( t, port, ctx.getArgument() );
	}

	public int getSourceCount( int port ) {
		return source( port ) == null ? 0 : source( port ).getCount();
	}

	public InputMode getInputMode( int port ) {
		return source( port ) == null ? InputMode.DEFAULT : source( port ).getMode();
	}

	public GridSize getGridSize( int port ) {
		return source( port ) == null ? null : source( port ).getGrid();
	}

	public Iterable<InputRecord> getInputRecords( double t, int port ) {
		return source( port ) == null ? List.of() : source( port ).records( t );
	}

	@Override
	public void hostStart() {
		stored.clear();
		currentTime = 0;
		configure();
		reset();
		updateAfterChange();
		// the nodes' start values are read: changes count from them
		for( int port = 0; port < getInputCount(); port++ )
			if( source( port ) != null && source( port ).getNodes() != null )
				source( port ).records( 0 );
	}

	@Override
	public void hostStep( double t ) {
		currentTime = t;
		for( int port = 0; port < getInputCount(); port++ )
			if( source( port ) != null && source( port ).getNodes() != null )
				for( InputRecord r : source( port ).records( t ) )
					applyInput( port, new InputMessage( ((IndexedRecord)r).getIndex(), r.value ), false );
		addSample( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		if( applied.containsKey( k ) )
			return applied.get( k );
		return stored.containsKey( k ) ? stored.get( k ) : getOutputValue( t, getInputCount() + k, ValueContext.empty() );
	}

	@Override
	public void hostMenu( int index ) {
		editProperties( index );
		performAction( index );
	}

	@Override
	public void hostReset() {
		reset();
	}
}
