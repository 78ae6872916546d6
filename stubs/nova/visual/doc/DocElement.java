// Stand-in for the host: an element of a model, the base of every item: its properties, ports, wired sources,
// menu and view; a form-like element also publishes stack items, named values and inputs, which the host holds.
package nova.visual.doc;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nova.Source;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.util.HostControl;
import nova.visual.doc.util.Notifiable;
import nova.visual.util.Bindable;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

public class DocElement {
	public String itemName;
	public Integer itemId;
	public DocState docState;
	public NVFrame frame;
	public ItemType itemType = ItemType.BLOCK;
	private String[] portLabels = new String[0];
	private final List<String> menuItems = new ArrayList<>();
	private final Map<Integer, Source> wired = new HashMap<>();
	private final List<HostControl> controls = new ArrayList<>();
	private DocView view;
	private final ViewNode node = new ViewNode( this );
	private String[] itemNames = new String[0];
	private final List<StackItem> stack = new ArrayList<>();

	/** The sources the host wires to the next item it constructs: a document's connections are known
	 * while its items are built. */
	public static Map<Integer, Source> connections = Map.of();

	public DocElement( String name, Integer id, NVFrame frame ) {
		wired.putAll( connections );
		itemName = name;
		itemId = id;
		docState = new DocState();
		this.frame = frame;
	}

	public String getName() {
		return itemName;
	}

	// ---- properties

	public String getProperty( String key ) {
		return docState.get( key );
	}

	public void setProperty( String key, String value ) {
		docState.put( key, value );
	}

	public void setProperty( String key, Object value ) {
		setProperty( key, String.valueOf( value ) );
	}

	public void setIntProperty( String key, int value ) {
		setProperty( key, value );
	}

	public Integer getIntProperty( String key, Integer dflt ) {
		String v = getProperty( key );
		try {
			return v == null ? dflt : Integer.valueOf( (int)Double.parseDouble( v.trim() ) );
		} catch( NumberFormatException e ) {
			return dflt;
		}
	}

	/** The property as an Integer; a missing or malformed value throws. */
	public Integer getIntProperty( String key ) {
		return Integer.valueOf( (int)Double.parseDouble( getProperty( key ).trim() ) );
	}

	/** The property as a Double; a missing or malformed value throws. */
	public Double getDoubleProperty( String key ) {
		return Double.valueOf( getProperty( key ).trim() );
	}

	public double getDoubleProperty( String key, double dflt ) {
		String v = getProperty( key );
		try {
			return v == null ? dflt : Double.parseDouble( v.trim() );
		} catch( NumberFormatException e ) {
			return dflt;
		}
	}

	/** Puts each key, value pair over the current properties. */
	protected void mergeProperties( String[] kv ) {
		for( int i = 0; i + 1 < kv.length; i += 2 )
			setProperty( kv[i], kv[i + 1] );
	}

	/** Puts the saved properties over the defaults now held. */
	protected void mergeState( DocState state ) {
		if( state != null )
			docState.putAll( state );
	}

	/** The launcher writes the state when it ends, so it keeps no mark of unsaved changes. */
	public void setModified( boolean modified ) {
	}

	public Component getDialogParent() {
		return frame == null ? null : frame.getContentPane();
	}

	public DocElement( String name, Integer id, DocState state, NVFrame frame ) {
		this( name, id, frame );
	}

	// ---- a form-like element's attributes and stack items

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

	// ---- ports

	public void setPortLabels( String[] labels ) {
		portLabels = labels;
		if( frame != null )
			frame.itemChanged();
	}

	public String getPortLabel( int port ) {
		return port < portLabels.length ? portLabels[port] : "Port" + port;
	}

	public int getInputCount() {
		return 0;
	}

	public int getOutputCount() {
		return 0;
	}

	/** The sources wired to an input port, or null. */
	protected Source source( int port ) {
		return wired.get( port );
	}

	public Object getInputValue( double t, int port ) {
		return sourceValue( t, port, null );
	}

	/** The value at t of the source with this key on an input port; null when nothing is wired. */
	protected Object sourceValue( double t, int port, Object key ) {
		Source s = source( port );
		return s == null ? null : s.value( t, key );
	}

	// ---- menu

	public List<String> getMenuItems() {
		return menuItems;
	}

	protected void putMenuItems( String[] labels ) {
		menuItems.clear();
		menuItems.addAll( List.of( labels ) );
		if( frame != null )
			frame.itemChanged();
	}

	// ---- views

	public ViewComponent createView( ViewContext context ) {
		return null;
	}

	/** Makes the item's view; a base whose items make it another way overrides this. */
	protected ViewComponent newView( ViewContext context ) {
		return createView( context );
	}

	/** The node that holds the item's view. */
	public ViewNode getNode() {
		return node;
	}

	/** A name as a JavaScript identifier: other characters become '_'. */
	public static String toIdentifier( String name ) {
		String id = name.trim().replaceAll( "[^A-Za-z0-9_$]", "_" );
		return id.isEmpty() || Character.isDigit( id.charAt( 0 ) ) ? "_" + id : id;
	}

	/** Refreshes the view after a change of properties or ports. */
	void refreshView() {
		if( view != null )
			view.refresh();
		if( frame != null )
			frame.itemChanged();
	}

	// ---- bound controls, one per input of a Bindable item

	/** Unbinds the controls of input ports that no longer exist. */
	protected void unbindControls() {
		while( controls.size() > getInputCount() ) {
			HostControl c = controls.remove( controls.size() - 1 );
			((Bindable)this).unbind( c, controls.size() );
		}
	}

	/** Binds a control to each input port that has none. */
	protected void bindControls() {
		while( this instanceof Bindable && controls.size() < getInputCount() ) {
			HostControl c = new HostControl( (Bindable)this );
			controls.add( c );
			((Bindable)this).bind( c, controls.size() - 1 );
		}
	}

	// ---- what the host calls

	public Iterable<Source> hostSources() {
		return wired.values();
	}

	public List<HostControl> hostControls() {
		return controls;
	}

	/** The item's view if it was made already, else null. */
	DocView madeView() {
		return view;
	}

	/** The item's view, created once; it is known as soon as its constructor starts. */
	public DocView hostView() {
		if( view == null ) {
			view = (DocView)newView( new ViewContext( v -> view = v ) );
			if( view != null )
				node.watch( view );
		}
		return view;
	}

	/** After construction, before the item is wired and shown: a form-like element is attached and activated. */
	public void hostInit() {
		loadState();
		setActive( true );
	}

	/** A source item was wired to an input port: an item that wants to know is told. */
	public void hostConnected( int port, DocItem source ) {
		if( this instanceof Notifiable )
			((Notifiable)this).onConnected( source, 0, (DocItem)this, port );
	}

	/** The least size of the item's view that the item asks for, or null. */
	public Dimension hostSize() {
		return getDefaultSize();
	}

	/** The size the item keeps for its view, or null. */
	public Dimension getDefaultSize() {
		return null;
	}

	/** The start of a run: a form-like element publishes its stack items. */
	public void hostStart() {
		populateView();
	}

	/** One step of a run. */
	public void hostStep( double t ) {
	}

	/** The outputs at t, by label, in port order, then the stack items: an input gives the value of the
	 * source on its port, a named value its text. */
	public Map<String, Object> hostOutputs( double t ) {
		Map<String, Object> out = new LinkedHashMap<>();
		for( int k = 0; k < getOutputCount(); k++ )
			out.put( getPortLabel( getInputCount() + k ), hostOutput( t, k ) );
		int port = 0;
		for( StackItem item : stack )
			out.put( item.name, item.input ? sourceValue( t, port++, null ) : item.value );
		return out;
	}

	/** What output k (counted among the outputs) gives at t. */
	public Object hostOutput( double t, int k ) {
		return null;
	}

	/** The menu item at this index was picked. */
	public void hostMenu( int index ) {
		showProperties( index );
	}

	/** Run > Reset. */
	public void hostReset() {
	}
}
