// Stand-in for the host: the base of a visual document; a run is prepare(), reset() and simulate(),
// then each step update(t) and propagate(t).
package nova.visual.doc;

import java.util.HashMap;
import java.util.Map;

import nova.common.ValueContext;
import nova.script.Engine;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.util.DocCopy;
import nova.visual.view.display.Publisher;

public class VisualDocument extends DocItem implements DocCopy {
	public Engine.Scope scriptScope = new Engine.Scope();
	private String[] defaults = new String[0];
	private final Map<Integer, Object> stored = new HashMap<>();
	private final Publisher channel = new Publisher();

	public VisualDocument( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
		channel.listeners.add( e -> showValue( e.port, e.value, false ) );
	}

	public VisualDocument( String name, Integer id, DocState state, NVFrame frame ) {
		this( name, id, frame );
	}

	public void setDefaults( String[] kv ) {
		defaults = kv;
	}

	/** Defaults that saved or set values keep their place over. */
	public void defineProperties( String[] kv ) {
		for( int i = 0; i + 1 < kv.length; i += 2 )
			docState.putIfAbsent( kv[i], kv[i + 1] );
	}

	public void defineMenu( String[] labels ) {
		putMenuItems( labels );
	}

	public void initProperties() {
		mergeProperties( defaults );
		prepare();
	}

	public void initDefaultState() {
	}

	public void loadState( DocState state ) {
		mergeProperties( defaults );
		mergeState( state );
		prepare();
	}

	public Boolean getBooleanProperty( String key ) {
		String v = getProperty( key );
		return v == null ? null : Boolean.valueOf( v );
	}

	public void prepare() {
	}

	public void configure() {
	}

	/** After a change of settings: configures the item anew and refreshes its view. */
	public void reconfigure() {
		configure();
		refreshView();
	}

	public void updatePorts() {
	}

	/** After a property edit: prepares the item anew. */
	public boolean markChanged() {
		prepare();
		refreshView();
		return true;
	}

	public void copyProperties( DocItem other ) {
	}

	public void clearState() {
	}

	public void simulate() {
	}

	public void clearValues() {
		stored.clear();
	}

	public void update( double t ) {
	}

	public void propagate( double t ) {
	}

	public void showValue( int index, Object value, boolean empty ) {
	}

	public void showSettings( int index ) {
	}

	public Publisher getDisplayChannel() {
		return channel;
	}

	public Object evaluateInput( double t, int port, ValueContext ctx ) {
		return sourceValue( t, port, ctx.getArgument() );
	}

	public Object evalInput( double t, int port, ValueContext ctx ) {
		return sourceValue( t, port, ctx.getArgument() );
	}

	public Object readInput( double t, int port ) {
		return sourceValue( t, port, null );
	}

	public void setOutput( int port, double t, Object value ) {
		stored.put( port, value );
	}

	public Object getValue( double t, int port ) {
		return stored.get( port );
	}

	@Override
	public void hostInit() {
		configure();
	}

	@Override
	public void hostStart() {
		currentTime = 0;
		prepare();
		reset();
		simulate();
	}

	@Override
	public void hostStep( double t ) {
		currentTime = t;
		// t = 0 is the start of the run, which simulate() set up
		if( t == 0 )
			return;
		update( t );
		propagate( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		int port = getInputCount() + k;
		return stored.containsKey( port ) ? stored.get( port ) : getValue( t, port );
	}

	@Override
	public void hostMenu( int index ) {
		showSettings( index );
	}

	@Override
	public void hostReset() {
		reset();
		clearValues();
	}
}
