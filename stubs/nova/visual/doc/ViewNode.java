// Stand-in for the host: the node that holds an item's view; it tells listeners the view's new size.
package nova.visual.doc;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import nova.visual.view.DocView;

public class ViewNode {
	private final PropertyChangeSupport listeners = new PropertyChangeSupport( this );
	private final DocElement item;

	ViewNode( DocElement item ) {
		this.item = item;
	}

	void watch( DocView view ) {
		view.addComponentListener( new ComponentAdapter() {
			@Override
			public void componentResized( ComponentEvent e ) {
				listeners.firePropertyChange( "size", null, view.getSize() );
			}
		} );
	}

	public void addSizeListener( PropertyChangeListener l ) {
		listeners.addPropertyChangeListener( l );
	}

	public void addListener( PropertyChangeListener l ) {
		addSizeListener( l );
	}

	public void addResizeListener( PropertyChangeListener l ) {
		addSizeListener( l );
	}

	/** Recounts the item's ports. */
	public void updatePorts() {
		item.refreshView();
	}
}
