// Stand-in for the host: the control bound to one input of a Bindable item; a user edit reaches the item.
package nova.visual.doc.util;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nova.visual.util.Bindable;

public class HostControl extends JSpinner implements Bindable, ValueControl {

	public HostControl( Bindable item ) {
		super( new SpinnerNumberModel( 0.0, -1e9, 1e9, 1.0 ) );
		addChangeListener( e -> item.propertyChange( new PropertyChangeEvent( this, "value", null, getValue() ) ) );
	}

	@Override
	public Object getCurrentValue() {
		return getValue();
	}

	/** Takes this control's value in a bank the item switched to. */
	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		Object v = ((Map<?, ?>)evt.getNewValue()).get( this );
		if( v != null )
			setValue( v );
	}
}
