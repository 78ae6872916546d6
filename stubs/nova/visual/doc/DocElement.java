// Stand-in for the host: the base of a form-like element; before a run it publishes its stack items,
// named values and inputs, which the host holds.
package nova.visual.doc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.view.DocView;

public class DocElement extends DocItem {
	private String[] itemNames = new String[0];
	private final List<StackItem> stack = new ArrayList<>();

	public DocElement( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public DocElement( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	public void setPropertyDefaults( String[] kv ) {
		mergeProperties( kv );
	}

	public void setPropertyTabs( String[] labels ) {
		putMenuItems( labels );
	}

	public void initNewDocument() {
	}

	public void restoreState( DocState state ) {
		mergeState( state );
	}

	public void loadState() {
	}

	public void setActive( boolean active ) {
	}

	public void showProperties( int tab ) {
	}

	protected void populateView() {
	}

	public String getProperty( String key, String dflt ) {
		String v = getProperty( key );
		return v == null ? dflt : v;
	}

	public String[] getItemNames() {
		return itemNames;
	}

	/** The published names, inputs first, then the items. */
	public void setItemNames( String[] names ) {
		itemNames = names;
		setPortLabels( names );
	}

	public void refreshItemNames( String[] names ) {
	}

	public ViewNode getViewFrame() {
		return getNode();
	}

	public DocView getCurrentView() {
		return hostView();
	}

	public void notifyChanged() {
		setModified( true );
	}

	public void clearStackItems() {
		stack.clear();
	}

	public void addStackItem( StackItem item ) {
		stack.add( item );
	}

	public String join( Object[] values ) {
		StringBuilder b = new StringBuilder();
		for( Object v : values )
			b.append( b.length() > 0 ? "," : "" ).append( v );
		return b.toString();
	}

	@Override
	public void hostInit() {
		loadState();
		setActive( true );
	}

	@Override
	public void hostStart() {
		super.hostStart();
		populateView();
	}

	/** The stack items: an input gives the value of the source on its port, a named value its text. */
	@Override
	public Map<String, Object> hostOutputs( double t ) {
		Map<String, Object> out = new LinkedHashMap<>();
		int port = 0;
		for( StackItem item : stack )
			out.put( item.name, item.input ? sourceValue( t, port++, null ) : item.value );
		return out;
	}

	@Override
	public void hostMenu( int index ) {
		showProperties( index );
	}
}
