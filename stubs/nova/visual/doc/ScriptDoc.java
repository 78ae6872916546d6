// Stand-in for the host: the base of a document that publishes script functions; before a run the host
// evaluates them in its engine, and each step it prints what the grid's function gives for every cell.
package nova.visual.doc;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nova.script.Engine;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class ScriptDoc extends DocItem {
	public NVFrame mainFrame;
	private String[] labels = new String[0];
	private String[] variables = new String[0];
	private final List<ScriptFunction> functions = new ArrayList<>();

	public ScriptDoc( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
		mainFrame = frame;
	}

	public ScriptDoc( String name, Integer id, DocState state, NVFrame frame ) {
		this( name, id, frame );
	}

	public String getStringProperty( String key ) {
		return getProperty( key );
	}

	public int getIntPropertyOrDefault( String key, int dflt ) {
		return getIntProperty( key, dflt );
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels( String[] labels ) {
		this.labels = labels;
	}

	public void setVariableNames( String[] names ) {
		variables = names;
	}

	public ViewNode getSizeModel() {
		return getNode();
	}

	/** The size the item keeps for its view, or null. */
	public Dimension getPreferredSize() {
		return null;
	}

	@Override
	public Dimension hostSize() {
		return getPreferredSize();
	}

	public void onAction( int index ) {
	}

	protected void buildScript() {
	}

	public ViewComponent createComponent( ViewContext context ) {
		return null;
	}

	@Override
	protected ViewComponent newView( ViewContext context ) {
		return createComponent( context );
	}

	public DocView getView() {
		return hostView();
	}

	public void refresh() {
		refreshView();
	}

	public void clearFunctions() {
		functions.clear();
	}

	public void addFunction( ScriptFunction f ) {
		functions.add( f );
	}

	public Scriptable getParentScope() {
		return Engine.globalScope;
	}

	public Scriptable getScriptContext() {
		return Engine.globalScope;
	}

	public String arrayToString( Object[] values ) {
		StringBuilder b = new StringBuilder();
		for( Object v : values )
			b.append( b.length() > 0 ? "," : "" ).append( v );
		return b.toString();
	}

	@Override
	public void hostInit() {
		init();
		setActive( true );
	}

	@Override
	public void hostStart() {
		buildScript();
		functions.forEach( f -> Engine.evalGlobal( f.source ) );
	}

	/** Each published variable at every cell of the grid (nrows x ncols), as var(i,j). */
	@Override
	public Map<String, Object> hostOutputs( double t ) {
		Map<String, Object> out = new LinkedHashMap<>();
		for( String v : variables ) {
			Script cell = Engine.compile( v + "(row, col)" );
			for( int i = 0; i < getIntProperty( "nrows" ); i++ )
				for( int j = 0; j < getIntProperty( "ncols" ); j++ )
					out.put( v + "(" + i + "," + j + ")", Engine.eval( cell, t, null, i, j ) );
		}
		return out;
	}

	@Override
	public void hostMenu( int index ) {
		onAction( index );
	}
}
