// Stand-in for the host: the base of an observer; the host hands it each change of the source it watches
// (a grid's cells or a list's items) as a value message.
package nova.visual.doc;

import java.util.HashMap;
import java.util.Map;

import nova.Source;
import nova.common.GridRecord;
import nova.common.GridSize;
import nova.common.GridValueMessage;
import nova.common.IndexedRecord;
import nova.common.IndexedValueMessage;
import nova.common.InputRecord;
import nova.common.StorageType;
import nova.common.ValueContext;
import nova.common.ValueMessage;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.util.Notifiable;

public class ObserverDoc extends DocItem implements Notifiable {
	private final Map<Integer, Double> pushed = new HashMap<>();
	private boolean attached;

	public ObserverDoc( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public ObserverDoc( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	/** Starts anew after a change of settings. */
	public void reinitialize() {
		init();
		resetStorage();
		refreshView();
	}

	public void onAction( int index ) {
	}

	@Override
	public void onConnected( DocItem source, int sourcePort, DocItem target, int targetPort ) {
	}

	@Override
	public void onDisconnected( DocItem source, int sourcePort, DocItem target, int targetPort ) {
	}

	public int[] getInputTypes() {
		return new int[0];
	}

	@Override
	public int getInputCount() {
		return getInputTypes().length;
	}

	public int getOffset() {
		return 0;
	}

	public int getCount() {
		return 0;
	}

	@Override
	public int getOutputCount() {
		return getCount();
	}

	/** GRID for a grid source, MAP for a list; null while nothing is wired or the observer is not attached. */
	public StorageType getStorageType( int port ) {
		Source s = source( port );
		return s == null || !attached ? null : s.getGrid() != null ? StorageType.GRID : StorageType.MAP;
	}

	public GridSize getGridSize( int port ) {
		return source( port ) == null ? null : source( port ).getGrid();
	}

	public Integer getDefaultValue( int port ) {
		return null;
	}

	public void setValueCount( int count ) {
	}

	public void setOutputValue( int port, double t, Double value ) {
		pushed.put( port, value );
	}

	public void fireOutputs( double t, int[] ports ) {
	}

	public void resetStorage() {
	}

	public void update() {
	}

	public void setValueFrom( ValueMessage message, int port ) {
	}

	public Object computeOutput( double t, int port, ValueContext ctx ) {
		return pushed.get( port );
	}

	@Override
	public void hostInit() {
		init();
		attached = true;
	}

	@Override
	public void hostStart() {
		currentTime = 0;
		update();
	}

	/** Hands each change of the watched source to the observer. */
	@Override
	public void hostStep( double t ) {
		currentTime = t;
		for( int port = 0; port < getInputCount(); port++ )
			for( InputRecord r : source( port ) == null ? java.util.List.<InputRecord>of() : source( port ).records( t ) )
				setValueFrom( r instanceof GridRecord ? new GridValueMessage( ((GridRecord)r).getCell(), r.value )
					: new IndexedValueMessage( ((IndexedRecord)r).getIndex(), r.value ), port );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		return computeOutput( t, getOffset() + k, ValueContext.empty() );
	}

	@Override
	public void hostMenu( int index ) {
		onAction( index );
	}

	@Override
	public void hostReset() {
		update();
	}
}
