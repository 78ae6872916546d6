// Stand-in for the host: an item of a model, with its properties, ports, wired sources, menu and view.
package nova.visual.doc;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nova.Source;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.util.HostControl;
import nova.visual.util.Bindable;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;

public class DocItem {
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
	private boolean modified;

	public DocItem( String name, Integer id, NVFrame frame ) {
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

	public Integer getIntProperty( String key ) {
		return getIntProperty( key, 0 );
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

	public void setModified( boolean modified ) {
		this.modified = modified;
	}

	public Component getDialogParent() {
		return frame;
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

	public void hostWire( int port, Source s ) {
		wired.put( port, s );
	}

	public List<HostControl> hostControls() {
		return controls;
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

	/** After construction, before the item is wired and shown. */
	public void hostInit() {
	}

	/** The start of a run. */
	public void hostStart() {
		wired.values().forEach( Source::restart );
	}

	/** One step of a run. */
	public void hostStep( double t ) {
	}

	/** The outputs at t, by label, in port order. */
	public Map<String, Object> hostOutputs( double t ) {
		Map<String, Object> out = new LinkedHashMap<>();
		for( int k = 0; k < getOutputCount(); k++ )
			out.put( getPortLabel( getInputCount() + k ), hostOutput( t, k ) );
		return out;
	}

	/** What output k (counted among the outputs) gives at t. */
	public Object hostOutput( double t, int k ) {
		return null;
	}

	/** The menu item at this index was picked. */
	public void hostMenu( int index ) {
	}

	/** Run > Reset. */
	public void hostReset() {
	}
}
