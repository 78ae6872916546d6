// Stand-in for the host: the base of a table document that builds a model of parameters, stocks and flows;
// the host integrates the model (Euler) and outputs the stocks' values.
package nova.visual.doc;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import nova.script.Engine;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.ScriptableObject;

public class TableDocument extends DocItem {
	private String[] defaults = new String[0];
	private String[] labels = new String[0];
	private final List<Port> items = new ArrayList<>();
	private double[] rates;
	private double lastTime;
	private boolean locked;

	public TableDocument( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public TableDocument( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	public void setDefaults( String[] kv ) {
		defaults = kv;
		mergeProperties( kv );
	}

	public void initProperties() {
		mergeProperties( defaults );
	}

	public Integer getIntegerProperty( String key ) {
		return getIntProperty( key );
	}

	public String getStringProperty( String key ) {
		return getProperty( key );
	}

	public boolean getBooleanProperty( String key ) {
		return Boolean.parseBoolean( getProperty( key ) );
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels( String[] labels ) {
		this.labels = labels;
	}

	public void setPortNames( String[] names ) {
		setPortLabels( names );
	}

	public void prepare() {
	}

	public void onMenuAction( int index ) {
	}

	public ViewComponent createComponent( ViewContext context ) {
		return null;
	}

	@Override
	protected ViewComponent newView( ViewContext context ) {
		return createComponent( context );
	}

	public DocView getDocView() {
		return hostView();
	}

	public Component getDialogOwner() {
		return frame;
	}

	public void markChanged() {
	}

	public void refresh() {
		refreshView();
	}

	/** True while the model runs, from the start of a run until Reset, when the table is not to be edited. */
	public boolean isLocked() {
		return locked;
	}

	public void clearItems() {
		items.clear();
	}

	public void addItem( Port item ) {
		items.add( item );
	}

	protected void buildModel() {
	}

	public void update( double t ) {
	}

	/** Binds each item's value, inputs taken at t, then evaluates each expression of this kind. */
	private void evaluate( double t, Class<? extends Port> kind ) {
		int port = 0;
		for( Port p : items ) {
			if( p instanceof Parameter && ((Parameter)p).input ) {
				Object v = getInputValue( t, port++ );
				p.value = v instanceof Number ? ((Number)v).doubleValue() : 0;
			}
			ScriptableObject.putProperty( Engine.globalScope, toIdentifier( p.name ), p.value );
		}
		for( Port p : items )
			if( kind.isInstance( p ) ) {
				Object v = Engine.evalGlobal( p.expression );
				p.value = v instanceof Number ? ((Number)v).doubleValue() : 0;
			}
	}

	@Override
	public void hostInit() {
		prepare();
		setActive( true );
	}

	@Override
	public void hostStart() {
		reset();
		locked = true;
		// a table with no stocks has no model to run
		if( getOutputCount() == 0 )
			return;
		buildModel();
		evaluate( 0, Stock.class );
		rates = null;
	}

	/** Moves the stocks by the flows' values of the last step, then takes this step's flows. */
	@Override
	public void hostStep( double t ) {
		if( getOutputCount() == 0 )
			return;
		if( rates != null )
			for( int k = 0; k < items.size(); k++ )
				if( items.get( k ) instanceof Flow ) {
					Flow f = (Flow)items.get( k );
					if( f.source != null )
						f.source.value -= rates[k] * (t - lastTime);
					if( f.target != null )
						f.target.value += rates[k] * (t - lastTime);
				}
		evaluate( t, Flow.class );
		rates = items.stream().mapToDouble( p -> p.value ).toArray();
		lastTime = t;
		update( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		return items.stream().filter( p -> p instanceof Stock ).skip( k ).findFirst().map( p -> p.value ).orElse( null );
	}

	@Override
	public void hostMenu( int index ) {
		onMenuAction( index );
	}

	@Override
	public void hostReset() {
		locked = false;
		reset();
	}

	@Override
	public Dimension hostSize() {
		return getDefaultSize();
	}
}
