// Stand-in for the host: the base of a document with attributes; each step the host calls evaluateAt(x),
// whose results the document stores with setValue, one column per output.
package nova.visual.doc;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nova.visual.DocState;
import nova.visual.NVFrame;

public class Doc extends DocItem {
	private static final String LABELS_KEY = "labels";
	public int currentRow;
	private final Map<Integer, Object> columns = new HashMap<>();

	public Doc( String name, Integer id, NVFrame frame ) {
		super( name, id, frame );
	}

	public Doc( String name, Integer id, DocState state, NVFrame frame ) {
		super( name, id, frame );
	}

	public void initNewDocument() {
		applyProperties();
	}

	public void restoreState( DocState state ) {
		mergeState( state );
		setPortLabels( getLabels() );
		applyProperties();
	}

	public void fireInitialized() {
	}

	public void applyProperties() {
	}

	public void handleMenuAction( int index ) {
	}

	public Dimension getViewSize() {
		return null;
	}

	/** Applies the attributes anew and refreshes the view. */
	public void refresh() {
		applyProperties();
		refreshView();
	}

	@Override
	public Dimension hostSize() {
		return getViewSize();
	}

	public void refreshAll() {
		refresh();
	}

	public void setAttributes( String[] kv ) {
		mergeProperties( kv );
	}

	public void setAttribute( String key, Object value ) {
		setProperty( key, value );
	}

	public String getString( String key ) {
		return getProperty( key );
	}

	public Double getDouble( String key ) {
		String v = getProperty( key );
		return v == null ? null : Double.valueOf( v );
	}

	public Integer getInteger( String key ) {
		String v = getProperty( key );
		return v == null ? null : Integer.valueOf( v );
	}

	public Integer getIntegerOrDefault( String key, Integer dflt ) {
		Integer v = getInteger( key );
		return v == null ? dflt : v;
	}

	public Boolean getBoolean( String key ) {
		String v = getProperty( key );
		return v == null ? null : Boolean.valueOf( v );
	}

	public String toAttributeValue( Double[] values ) {
		StringBuilder b = new StringBuilder();
		for( Double v : values )
			b.append( b.length() > 0 ? " " : "" ).append( v );
		return b.toString();
	}

	public Double[] parseValues( String s ) {
		return s == null || s.isBlank() ? new Double[0]
			: Arrays.stream( s.trim().split( " +" ) ).map( Double::valueOf ).toArray( Double[]::new );
	}

	/** The labels of the columns, inputs first; kept with the attributes. */
	public void setLabels( String[] labels ) {
		setProperty( LABELS_KEY, String.join( "\t", labels ) );
		setPortLabels( labels );
	}

	public String[] getLabels() {
		String v = getProperty( LABELS_KEY );
		return v == null ? null : v.split( "\t", -1 );
	}

	public void applyLabels( String[] labels ) {
	}

	public Object evaluateInput( double x, int column ) {
		return sourceValue( x, column, null );
	}

	public void setValue( int column, int row, Object value ) {
		columns.put( column, value );
	}

	public void addAttributeListener( String attribute, PropertyChangeListener l ) {
	}

	@Override
	public void hostStart() {
		columns.clear();
		currentRow = 0;
	}

	@Override
	public void hostStep( double t ) {
		evaluateAt( t );
		currentRow++;
	}

	@Override
	public Object hostOutput( double t, int k ) {
		return columns.get( getInputCount() + k );
	}

	@Override
	public void hostMenu( int index ) {
		handleMenuAction( index );
	}
}
