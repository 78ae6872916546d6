// Stand-in for the host: the base of a document item; a run is configure(), reset(), then addSample(t) each step.
package nova.visual.doc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nova.Source;
import nova.common.GridSize;
import nova.common.InputMode;
import nova.common.InputRecord;
import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;

public class Document extends DocItem {
	protected ValueContext inputContext = new ValueContext();
	protected ValueContext outputContext = new ValueContext();
	private final Map<Integer, Object> stored = new HashMap<>();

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
		configure();
		reset();
	}

	@Override
	public void hostStep( double t ) {
		addSample( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		return stored.containsKey( k ) ? stored.get( k ) : getOutputValue( t, getInputCount() + k, ValueContext.empty() );
	}

	@Override
	public void hostMenu( int index ) {
		editProperties( index );
	}

	@Override
	public void hostReset() {
		reset();
	}
}
