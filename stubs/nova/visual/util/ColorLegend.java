// Stand-in for the host: a colour range panel that may also list a value for each colour, with check boxes
// (the range, and colour by value).
package nova.visual.util;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColorLegend extends ColorRangeChooser {
	private final JTextField[] valueFields;
	private final JCheckBox[] checks = { new JCheckBox( "Range" ), new JCheckBox( "Color by value" ) };

	/** The colours and the value listed for each. */
	public class Table {
		public Double[] getValues() {
			return Arrays.stream( valueFields ).map( f -> Double.valueOf( f.getText().trim() ) ).toArray( Double[]::new );
		}

		public Color[] getColors() {
			return colors.clone();
		}
	}

	public ColorLegend( Color[] colors, Double[] values, boolean assigned, int count ) {
		super( colors, 0, Math.max( 1, values.length - 1 ), count, "Agents" );
		valueFields = new JTextField[values.length];
		JPanel row = new JPanel( new GridLayout( 1, 0 ) );
		for( int i = 0; i < values.length; i++ )
			row.add( valueFields[i] = new JTextField( String.valueOf( values[i] ), 3 ) );
		row( "Values", row );
		checks[1].setSelected( assigned );
		JPanel boxes = new JPanel();
		boxes.add( checks[0] );
		boxes.add( checks[1] );
		add( boxes );
	}

	public ColorLegend( Color[] colors, double low, double high, int count ) {
		this( colors, low, high, count, "Colors" );
	}

	public ColorLegend( Color[] colors, double low, double high, int count, String title ) {
		super( colors, low, high, count, title );
		valueFields = new JTextField[0];
		checks[0].setSelected( true );
	}

	public Table getTable() {
		return new Table();
	}

	public JCheckBox[] getChecks() {
		return checks;
	}

	public int getColorCount() {
		return getPalette().getColorCount();
	}
}
