// Stand-in for the host: the base of a block item; each step a block with inputs receives them, outputs are pulled with evaluate.
package nova.visual.doc;

import nova.Nova;
import nova.common.SourceIndex;
import nova.common.ValueContext;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.util.DocCopy;
import nova.visual.view.display.Publisher;

public class DocBlock extends DocItem implements DocCopy {
	public Publisher publisher;
	public boolean displayFlag;
	public final Tracker tracker = new Tracker();

	/** Tells the host a block changed; the launcher keeps no mark of it. */
	public class Tracker {
		public void markChanged() {
		}
	}

	public DocBlock( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public DocBlock( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	public void initNew() {
		loadProperties();
	}

	public void initFromState( DocState state ) {
		mergeState( state );
		loadProperties();
	}

	public void loadProperties() {
	}

	public void setMenuOptions( String[] labels ) {
		putMenuItems( labels );
	}

	public Nova.Clock getController() {
		return Nova.clock;
	}

	/** Re-reads the properties after a change of size, then refreshes the view. */
	public void notifyResized() {
		loadProperties();
		refreshView();
	}

	public void resetState() {
	}

	public void clearDisplay() {
	}

	public Publisher getPublisher() {
		return publisher;
	}

	public void displayValue( int port, boolean flag, Object v ) {
		showValue( port, v, flag );
	}

	public void showValue( int port, Object v, boolean flag ) {
	}

	public void copyFrom( DocItem item ) {
		mergeState( item.docState );
	}

	public DocBlock copyDoc() {
		return this;
	}

	public void receiveInput( double t ) {
	}

	public void editRows( int index ) {
	}

	public Object getValue( double t, int port ) {
		return null;
	}

	public Object evaluate( double t, int port, ValueContext ctx ) {
		return getValue( t, port );
	}

	@Override
	public void hostStart() {
		resetState();
	}

	@Override
	public void hostStep( double t ) {
		if( getInputCount() > 0 )
			receiveInput( t );
	}

	@Override
	public Object hostOutput( double t, int k ) {
		ValueContext ctx = ValueContext.empty();
		ctx.setSource( new SourceIndex( k ) );
		return evaluate( t, getInputCount() + k, ctx );
	}

	@Override
	public void hostMenu( int index ) {
		editRows( index );
	}

	@Override
	public void hostReset() {
		resetState();
	}
}
