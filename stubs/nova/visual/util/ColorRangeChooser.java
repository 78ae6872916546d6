// Stand-in for the host: a panel that edits a palette (its colours and how many are used), a low and a high
// value, and maps a value in that range to its colour.
package nova.visual.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import nova.Nova;

public class ColorRangeChooser extends JPanel {
	protected final Color[] colors;
	private final JTextField low, high;
	private final JSpinner count;
	private final double lowValue, highValue;

	/** The colours of the palette and how many of them are used. */
	public class Palette {
		public Color[] getColors() {
			return colors.clone();
		}

		public int getColorCount() {
			return (Integer)count.getValue();
		}
	}

	public ColorRangeChooser( Color[] colors, double low, double high, int count ) {
		this( colors, low, high, count, "Colors" );
	}

	public ColorRangeChooser( Color[] colors, double low, double high, int count, String title ) {
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		this.colors = colors.clone();
		lowValue = low;
		highValue = high;
		setBorder( BorderFactory.createTitledBorder( title ) );
		this.low = new JTextField( Nova.numberFormat.format( low ), 6 );
		this.high = new JTextField( Nova.numberFormat.format( high ), 6 );
		this.count = new JSpinner( new SpinnerNumberModel( Math.max( 1, Math.min( count, colors.length ) ), 1, Math.max( 1, colors.length ), 1 ) );
		row( "Low", this.low );
		row( "High", this.high );
		row( "Colors", this.count );
		JPanel swatches = new JPanel( new GridLayout( 1, 0 ) );
		for( int i = 0; i < this.colors.length; i++ ) {
			final int k = i;
			JButton b = new JButton();
			b.setBackground( this.colors[i] );
			b.setPreferredSize( new Dimension( 16, 16 ) );
			b.addActionListener( e -> {
				Color c = JColorChooser.showDialog( this, "Color " + k, this.colors[k] );
				if( c != null ) {
					this.colors[k] = c;
					b.setBackground( c );
				}
			} );
			swatches.add( b );
		}
		row( "Palette", swatches );
	}

	/** Adds a labelled row. */
	protected void row( String label, JComponent c ) {
		JPanel row = new JPanel( new FlowLayout( FlowLayout.LEFT, 4, 1 ) );
		row.add( new JLabel( label ) );
		row.add( c );
		add( row );
	}

	public Palette getPalette() {
		return new Palette();
	}

	public double getLow() throws ParseException {
		return Nova.numberFormat.parse( low.getText() ).doubleValue();
	}

	public double getHigh() throws ParseException {
		return Nova.numberFormat.parse( high.getText() ).doubleValue();
	}

	/** The colour of the value: the range low..high split into as many bins as colours are used. */
	public Color colorFor( double value, Color[] palette ) {
		double lo, hi;
		try {
			lo = getLow();
			hi = getHigh();
		} catch( ParseException e ) {
			lo = lowValue;
			hi = highValue;
		}
		int n = getPalette().getColorCount();
		int bin = (int)Math.floor( (value - lo) / (hi - lo) * n );
		bin = Math.max( 0, Math.min( n - 1, bin ) );
		return palette[bin * palette.length / n];
	}
}
