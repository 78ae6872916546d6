// Stand-in for the host: an item of a model; a run is reset() and prepareRun(), then each step evaluateAt(t),
// and its output is what getOutput answers.
package nova.visual.doc;

import java.awt.Dimension;

import nova.Nova;
import nova.common.ValueContext;
import nova.script.Engine;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.util.Copyable;

import org.mozilla.javascript.Scriptable;

public class DocItem extends DocElement implements Copyable, Cloneable {
	public Scriptable scope = Engine.globalScope;
	public double currentTime;

	public DocItem( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public DocItem( String name, Integer id, DocState state, NVFrame frame ) {
		this( name, id, frame );
	}

	public void initialize() {
		readParameters();
	}

	public void restore( DocState state ) {
		mergeState( state );
		readParameters();
	}

	public void readParameters() {
	}

	public void applyDefaults() {
	}

	public void loadState( DocState state ) {
		mergeState( state );
	}

	public void init() {
	}

	public void setContextActions( String[] labels ) {
		putMenuItems( labels );
	}

	public void setProperties( String[] kv ) {
		mergeProperties( kv );
	}

	public void setMenuItems( String[] labels ) {
		putMenuItems( labels );
	}

	public void setLabels( String[] labels ) {
		setPortLabels( labels );
	}

	public Boolean getBoolProperty( String key, Boolean dflt ) {
		String v = getProperty( key );
		return v == null ? dflt : Boolean.valueOf( v );
	}

	public String getStringProperty( String key, String dflt ) {
		return getProperty( key, dflt );
	}

	/** A shallow copy of this item. */
	public DocItem duplicate() {
		try {
			return (DocItem)super.clone();
		} catch( CloneNotSupportedException e ) {
			throw new IllegalStateException( e );
		}
	}

	public Nova.Clock getSimulation() {
		return Nova.clock;
	}

	/** The run's window of time; its top is the run's end. */
	public Nova.Clock getTimeWindow() {
		return Nova.clock;
	}

	public void reset() {
	}

	public void prepareRun() {
	}

	public void evaluateAt( double t ) {
	}

	public void showPropertiesDialog( int index ) {
	}

	public void storeOutput( int event, double t, Object value ) {
	}

	public Object getOutput( double t, int port, ValueContext ctx ) {
		return null;
	}

	public Dimension computeSize() {
		return null;
	}

	@Override
	public Dimension hostSize() {
		return computeSize();
	}

	@Override
	public void hostInit() {
	}

	@Override
	public void hostStart() {
		currentTime = 0;
		reset();
		prepareRun();
	}

	@Override
	public void hostStep( double t ) {
		currentTime = t;
		evaluateAt( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		return getOutput( t, getInputCount() + k, ValueContext.empty() );
	}

	@Override
	public void hostMenu( int index ) {
		showPropertiesDialog( index );
	}

	@Override
	public void hostReset() {
		reset();
	}
}
