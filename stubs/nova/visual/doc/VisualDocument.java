// Stand-in for the host: the base of a visual document; a run is prepare(), reset(), then update(t) each step.
package nova.visual.doc;

import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;

public class VisualDocument extends DocItem {
	private String[] defaults = new String[0];

	public VisualDocument( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public VisualDocument( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	public void setDefaults( String[] kv ) {
		defaults = kv;
	}

	public void initProperties() {
		mergeProperties( defaults );
		prepare();
	}

	public void loadState( DocState state ) {
		mergeProperties( defaults );
		mergeState( state );
		prepare();
	}

	public void prepare() {
	}

	public void setLabels( String[] labels ) {
		setPortLabels( labels );
	}

	/** After a property edit: prepares the item anew. */
	public boolean markChanged() {
		setModified( true );
		prepare();
		refreshView();
		return true;
	}

	public void clearState() {
	}

	public void reset() {
	}

	public void update( double t ) {
	}

	public Object getValue( double t, int port ) {
		return null;
	}

	public Object evaluateInput( double t, int port, ValueContext ctx ) {
		return sourceValue( t, port, ctx.getArgument() );
	}

	@Override
	public void hostStart() {
		super.hostStart();
		prepare();
		reset();
	}

	@Override
	public void hostStep( double t ) {
		update( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		return getValue( t, getInputCount() + k );
	}

	@Override
	public void hostReset() {
		reset();
	}
}
