/*
 * Two spinners, each limited to 1 through 1000, edit the owner's bar count and its samples per
 * bar. build lays them out in a two-by-two grid and calls refresh to load the owner's current
 * values. Each user change goes through stateChanged to the matching setter on the owner.
 */
package plugins;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nova.visual.view.DocView;
import nova.visual.view.ViewContext;

/**
 * View for the bar graph maker.
 */
public class BarGraphMaker$BarGraphMakerView extends DocView
		implements ChangeListener {

	private JSpinner sizeSpinner;

	private JSpinner widthSpinner;

	final BarGraphMaker owner;

	/**
	 * Constructor.
	 * @param maker bar graph maker
	 * @param ctx
	 */
	public BarGraphMaker$BarGraphMakerView( BarGraphMaker maker, ViewContext ctx ) {
		super( ctx );
		owner = maker;
		build();
	}

	/**
	 * Construct the view graph.
	 */
	public void build() {
		removeAll();
		SpinnerNumberModel model =
			new SpinnerNumberModel( 1, 1, 1000, 1 );
		sizeSpinner = new JSpinner( model );
		SpinnerNumberModel widthModel =
			new SpinnerNumberModel( 1, 1, 1000, 1 );
		widthSpinner = new JSpinner( widthModel );
		setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );
		setLayout( new GridLayout( 2, 2, 0, 0 ) );
		add( new JLabel( "Size" ) );
		add( sizeSpinner );
		add( new JLabel( "Width" ) );
		add( widthSpinner );
		sizeSpinner.addChangeListener( this );
		widthSpinner.addChangeListener( this );
		validate();
		refresh();
	}

	/**
	 * Refresh the view.
	 */
	public void refresh() {
		// Setting a new value fires stateChanged, which calls the owner's setter with the same
		// number; the setter returns early when the value is unchanged, so no further property
		// change follows.
		sizeSpinner.setValue( owner.getSize() );
		widthSpinner.setValue( owner.getWidth() );
		repaint();
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
	 */
	@Override
	public void stateChanged( ChangeEvent e ) {
		// The event source picks which spinner moved, so only that property is written.
		if( e.getSource().equals( sizeSpinner ) ) {
			owner.setSize( toInt( sizeSpinner.getValue() ) );
		} else if( e.getSource().equals( widthSpinner ) ) {
			owner.setWidth( toInt( widthSpinner.getValue() ) );
		}
		repaint();
	}

	/**
	 * Coerce the model value to { int }.
	 * @param value model value
	 */
	private int toInt( Object value ) {
		if( value instanceof Double ) {
			// Math.rint rounds to the nearest integer with halves going to the even neighbour: 3.6
			// gives 4, and 2.5 gives 2.
			return (int)Math.rint( (Double)value );
		}
		return (Integer)value;
	}
}
