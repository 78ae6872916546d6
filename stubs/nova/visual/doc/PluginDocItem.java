// Stand-in for the host: the base of a plug-in viewer of a grid and the agents on it; a run is reset(), then
// each step refreshAgents(t), with what the item asks for delivered to its handleEvent.
package nova.visual.doc;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nova.Source;
import nova.common.AgentDatum;
import nova.common.CellDatum;
import nova.common.Query;
import nova.common.SourceIndex;
import nova.common.ValueContext;
import nova.script.host.AgentVector;
import nova.script.host.VPlugin;
import nova.script.host.VPlugin$IndexedComponent;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.Settings;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

public class PluginDocItem extends ViewerItem {
	protected Engine simulation = engine;
	protected ValueContext idContext = new ValueContext();
	protected VPlugin host = new VPlugin();
	private final Map<Integer, Map<Object, Object>> delivered = new HashMap<>();

	/** The project the item belongs to. */
	public static class Project {
		public File getBaseDir() {
			return new File( Settings.defaultDirectory );
		}
	}

	public PluginDocItem( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public PluginDocItem( String name, Integer id, DocState state, NVFrame frame ) {
		this( name, id, frame );
	}

	public void setDefaultProperties( String[] kv ) {
		mergeProperties( kv );
	}

	/** A new item: its settings are applied and its view made. */
	public void initDefaults() {
		applySettings();
		hostView();
	}

	public void loadState( DocState state ) {
		mergeState( state );
		initDefaults();
	}

	public void applySettings() {
	}

	public ViewComponent createViewFor( ViewContext context ) {
		return null;
	}

	@Override
	protected ViewComponent newView( ViewContext context ) {
		return createViewFor( context );
	}

	public DocView getViewDelegate() {
		return getView();
	}

	@SuppressWarnings( "unchecked" )
	public <T> T getPropertyOrDefault( String key, T dflt ) {
		String v = getProperty( key );
		if( v == null )
			return dflt;
		if( dflt instanceof Boolean )
			return (T)Boolean.valueOf( v );
		if( dflt instanceof Integer )
			return (T)getIntProperty( key, (Integer)dflt );
		if( dflt instanceof Double )
			return (T)Double.valueOf( getDoubleProperty( key, (Double)dflt ) );
		return (T)v;
	}

	public void setActionLabels( String[] labels ) {
		putMenuItems( labels );
	}

	public void handleAction( int index ) {
	}

	public Object getInputValue( double t, int port, ValueContext ctx ) {
		return getInput( t, port, ctx );
	}

	protected void setOutputValue( int kind, double t, ValueContext ctx, Object value ) {
		setOutput( kind, t, ctx, value );
	}

	public Object getOutputValue( double t, int kind, ValueContext ctx ) {
		return getOutput( t, kind, ctx );
	}

	@Override
	public void reset() {
		outputCache.clear();
		delivered.clear();
	}

	public void inputsChanged() {
	}

	public void refreshAgents( double t ) {
	}

	public void connectionChanged( DocItem source, int sourcePort, DocItem target, int targetPort ) {
	}

	public void connectionRemoved( DocItem source, int sourcePort, DocItem target, int targetPort ) {
	}

	/** Hands the item what changed on these ports since the last delivery (every value the first time):
	 * a grid's cells as CellDatum, values per agent as AgentDatum. */
	public void updateInputs( double t, int[] ports ) {
		List<Object> ids = new ArrayList<>();
		for( int p = 0; p < getInputCount(); p++ )
			if( source( p ) != null && source( p ).isPopulation() )
				ids.addAll( (List<?>)source( p ).value( t, Query.AGENT_IDS ) );
		for( int port : ports ) {
			Source s = source( port );
			if( s == null || s.isPopulation() )
				continue;
			boolean init = !delivered.containsKey( port );
			Map<Object, Object> last = delivered.computeIfAbsent( port, p -> new HashMap<>() );
			for( Object key : s.getGrid() != null ? s.keys() : ids ) {
				Object v = s.value( t, key );
				if( !Objects.equals( v, last.get( key ) ) ) {
					last.put( key, v );
					handleEvent( port, key instanceof SourceIndex ? new CellDatum( (SourceIndex)key, v ) : new AgentDatum( (Integer)key, v ), init );
				}
			}
		}
	}

	public void refresh( boolean cellSizeChanged ) {
		applySettings();
		if( getViewDelegate() != null )
			getViewDelegate().refreshView();
		refreshView();
	}

	public void setGridSize( int rows, int cols, boolean changed ) {
	}

	public Dimension getPreferredSize() {
		return null;
	}

	@Override
	public Dimension hostSize() {
		return getPreferredSize();
	}

	public Engine getEventBus() {
		return engine;
	}

	public Project getProject() {
		return new Project();
	}

	@Override
	public void hostConnected( int port, DocItem source ) {
		if( source( port ).isPopulation() )
			host.inputs.put( port, new VPlugin$IndexedComponent( new AgentVector( false ) ) );
		connectionChanged( source, 0, this, port );
		inputsChanged();
	}

	/** Once placed, the item is refreshed: its settings are applied to its view. */
	@Override
	public void hostInit() {
		refresh( false );
	}

	@Override
	public void hostStart() {
		advance( 0 );
		reset();
	}

	@Override
	public void hostStep( double t ) {
		currentTime = t;
		if( t > 0 )
			advance( t );
		refreshAgents( t );
		deliver( false );
	}

	@Override
	Object pull( double t, int port, ValueContext ctx ) {
		return getOutputValue( t, port, ctx );
	}

	@Override
	public void hostMenu( int index ) {
		handleAction( index );
	}

	@Override
	public void hostReset() {
		handleAction( getMenuItems().indexOf( "Reset" ) );
	}
}
