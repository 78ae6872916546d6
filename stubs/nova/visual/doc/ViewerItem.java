// Stand-in for the host: the base of a viewer of a network and the agents on it; a run is restart(), then
// each step applySpotters(t), with the events the viewer publishes handed back to its handleEvent.
package nova.visual.doc;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import nova.Source;
import nova.common.CellMessage;
import nova.common.ValueContext;
import nova.script.host.Node;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.view.DocView;
import nova.visual.view.display.DisplayEvent;

public class ViewerItem extends DocItem {
	protected Engine engine = new Engine();
	protected ValueContext indexContext = new ValueContext();
	protected ValueContext queryContext = new ValueContext();
	protected ValueContext providerContext = new ValueContext();
	public Integer selectedCell = 0;
	/** The outputs, by port and key. */
	protected final Map<Integer, Map<Object, Object>> outputCache = new HashMap<>();
	private final Deque<DisplayEvent> events = new ArrayDeque<>();

	/** The simulation engine as the viewer sees it: the bottom of its time and its event bus. */
	public class Engine {
		public double getBot() {
			return 0;
		}

		/** Queues an event; the host hands it back to the viewer's handleEvent within the step. */
		public void publish( DisplayEvent e ) {
			events.add( e );
		}
	}

	public ViewerItem( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public ViewerItem( String name, Integer id, DocState state, NVFrame frame ) {
		this( name, id, frame );
	}

	/** A new viewer: its properties are loaded and its view made. */
	public void initNew() {
		loadProperties();
		hostView();
	}

	@Override
	public void restoreState( DocState state ) {
		mergeState( state );
		initNew();
	}

	public void loadProperties() {
	}

	/** The view made for this viewer, or null while it is not made yet. */
	public DocView getView() {
		return madeView();
	}

	public void rebuild() {
	}

	/** A restart rewinds the viewer's clock to the bottom of time. */
	public void restart() {
		currentTime = engine.getBot();
	}

	public void refresh() {
	}

	public Double defaultValue( int port ) {
		return 0.0;
	}

	public void setActions( String[] labels ) {
		putMenuItems( labels );
	}

	public void performAction( int index ) {
	}

	public void setPortKind( int port, int kind ) {
	}

	public void resizeGrid( int rows, int cols, boolean changed ) {
	}

	public void setGridSize( int rows, int cols ) {
	}

	public void resizeView( boolean changed ) {
		refreshView();
	}

	public Boolean getBooleanProperty( String key ) {
		return Boolean.valueOf( getProperty( key ) );
	}

	public boolean readBoolean( String key, Boolean dflt ) {
		return getProperty( key ) == null ? dflt : getBooleanProperty( key );
	}

	public int readInt( String key, Integer dflt ) {
		return getIntProperty( key, dflt );
	}

	public double readDouble( String key, Double dflt ) {
		return getDoubleProperty( key, dflt );
	}

	public Engine getEngine() {
		return engine;
	}

	/** The network on a port. */
	public Vector<Node> getSources( int port ) {
		return source( port ) == null || source( port ).getNodes() == null ? new Vector<>() : source( port ).getNodes();
	}

	public int countSources( int port ) {
		return getSources( port ).size();
	}

	/** What the source on a port answers for the context's key at t. */
	public Object getInput( double t, int port, ValueContext ctx ) {
		return sourceValue( t, port, ctx.getKey() );
	}

	/** Stores an output (port counted among all ports) for the context's key. */
	protected void setOutput( int port, double t, ValueContext ctx, Object value ) {
		outputCache.computeIfAbsent( port, p -> new HashMap<>() ).put( ctx.getKey(), value );
	}

	public Object getOutput( double t, int port, ValueContext ctx ) {
		Map<Object, Object> values = outputCache.get( port );
		return values == null ? null : values.get( ctx.getKey() );
	}

	/** Hands each node's value on these ports to the viewer as a cell message. */
	public void refreshPorts( double t, int[] ports ) {
		Vector<Node> nodes = null;
		for( int p = 0; p < getInputCount() && nodes == null; p++ )
			if( source( p ) != null )
				nodes = source( p ).getNodes();
		for( int port : ports )
			for( int i = 0; nodes != null && source( port ) != null && i < nodes.size(); i++ )
				handleEvent( port, new CellMessage( i, sourceValue( t, port, i ) ), false );
	}

	public void handleEvent( int port, Object event, boolean change ) {
	}

	public void applySpotters( double t ) {
	}

	public void onConnectionAdded( DocItem source, int sourcePort, DocItem target, int targetPort ) {
	}

	public void onConnectionRemoved( DocItem source, int sourcePort, DocItem target, int targetPort ) {
	}

	@Override
	public void hostConnected( int port, DocItem source ) {
		onConnectionAdded( source, 0, this, port );
	}

	void advance( double t ) {
		for( int p = 0; p < getInputCount(); p++ )
			if( source( p ) != null && source( p ).isPopulation() )
				source( p ).advance( t );
	}

	@Override
	public void hostStart() {
		outputCache.clear();
		advance( 0 );
		restart();
	}

	/** Moves the agents to t, lets the viewer apply them, then hands back what it published. */
	@Override
	public void hostStep( double t ) {
		currentTime = t;
		if( t > 0 )
			advance( t );
		applySpotters( t );
		deliver( true );
	}

	/** Hands the events published within the step back to the viewer. */
	void deliver( boolean flag ) {
		while( !events.isEmpty() ) {
			DisplayEvent e = events.poll();
			((ViewerItem)e.source).handleEvent( e.port, e.value, flag );
		}
	}

	/** What the viewer answers for an output and key. */
	Object pull( double t, int port, ValueContext ctx ) {
		return getOutput( t, port, ctx );
	}

	/** Each output by key, as the viewer answers it. */
	@Override
	public Object hostOutput( double t, int k ) {
		int port = getInputCount() + k;
		Map<Object, Object> out = new TreeMap<>( Comparator.comparing( key -> key instanceof Integer ? String.format( "%09d", key ) : String.valueOf( key ) ) );
		for( Object key : outputCache.getOrDefault( port, Map.of() ).keySet() ) {
			ValueContext ctx = new ValueContext();
			ctx.setKey( key );
			out.put( key, pull( t, port, ctx ) );
		}
		return out.size() == 1 && out.containsKey( null ) ? out.get( null ) : out;
	}

	@Override
	public void hostMenu( int index ) {
		performAction( index );
	}

	/** A reset brings the sources back to t=0, as the start of a run does. */
	@Override
	public void hostReset() {
		hostSources().forEach( Source::restart );
		hostStart();
	}
}
