/*
 * Checks GraphTerm, which maps its input x through stored curves to one output per curve. It
 * covers lookup and flat ends, edits through the view's fields and buttons, picking a sample with
 * the mouse, field reset, CSV import as curves and export back. Components are picked by type,
 * column count, button text or class simple name, in the order Launch.find returns them.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class GraphTermTest {
	@TempDir
	Path dir;

	@Test
	void looksUpTheCurveAtXFlatBeyondTheEnds() throws Exception {
		// With no state, x = -1 left of the curve reads 0, 3.3 gives 16.5, and 12 right of it
		// reads 50.
		assertEquals( List.of( "t=0.0 Y1=0.0", "t=1.0 Y1=16.5", "t=2.0 Y1=50.0" ),
			Launch.run( "GraphTerm", "--steps", "2", "--in", "0=[-1, 3.3, 12][t]" ) );
		assertEquals( "t=2.0 Y1=10.0", Launch.run( "GraphTerm", "--steps", "2" ).get( 2 ) );
	}

	/**
	 * Returns the first button in the view whose text equals text; get throws if none matches.
	 */
	private static AbstractButton button( Nova nova, String text ) {
		return Launch.find( nova.item.hostView(), AbstractButton.class ).stream()
			.filter( b -> text.equals( b.getText() ) ).findFirst().get();
	}

	@Test
	void editingACurveSetsPointsStepModeAndShownPoints() throws Exception {
		Path state = dir.resolve( "gt.state" );
		Nova nova = Launch.start( "GraphTerm", "--steps", "6", "--dt", "0.2", "--in", "0=5 + t", "--state", state.toString() );
		// The point fields are the six-column text fields. The first two get x 5 and y 40, and
		// Enter is posted on the second.
		List<JTextField> point = Launch.find( nova.item.hostView(), JTextField.class ).stream()
			.filter( f -> f.getColumns() == 6 ).toList();
		point.get( 0 ).setText( "5" );
		point.get( 1 ).setText( "40" );
		point.get( 1 ).postActionEvent();
		// x is 5 + t, so step 0 reads the edited point at x 5 and outputs 40.
		assertEquals( "t=0.0 Y1=40.0", Launch.run( nova ).get( 0 ) );
		// The two modes are toggled and then applied by Accept. At t = 0.2, x = 5.2 lies just past
		// the point and the step curve still gives 40.
		button( nova, "Step Function" ).doClick();
		button( nova, "Show Data Points" ).doClick();
		button( nova, "Accept" ).doClick();
		assertEquals( "t=0.2 Y1=40.0", Launch.run( nova ).get( 1 ) );
		nova.save();
		// A restart with x fixed at 5.2 shows that step mode was saved, and dp_0 records Show Data
		// Points for curve 0.
		Nova again = Launch.start( "GraphTerm", "--steps", "0", "--in", "0=5.2", "--state", state.toString() );
		assertEquals( "t=0.0 Y1=40.0", Launch.run( again ).get( 0 ) );
		assertEquals( "true", again.item.getProperty( "dp_0" ) );
	}

	@Test
	void aClickSetsTheNearestSampleCountedFromTheLeastX() throws Exception {
		Path state = dir.resolve( "gt.state" );
		// With x from 0.25 to 10.25, the samples are counted from 0.25, and one of them lies at
		// 1.25.
		Files.write( state, List.of( "xlo=0.25", "xhi=10.25" ) );
		Nova nova = Launch.start( "GraphTerm", "--steps", "0", "--in", "0=1.25", "--state", state.toString() );
		javax.swing.JPanel canvas = Launch.find( nova.item.hostView(), javax.swing.JPanel.class ).stream()
			.filter( p -> p.getClass().getSimpleName().equals( "GraphCanvas" ) ).findFirst().get();
		// The canvas is sized to its preferred size so that mouse positions map onto x values.
		canvas.setSize( canvas.getPreferredSize() );
		// the first pixel past x 1.3, whose sample is 1.25
		String tip = null;
		int x = 0;
		// Moves right a pixel at a time until the tool tip, whose first word is read as x and
		// second as y, shows an x past 1.3.
		while( tip == null || Double.parseDouble( tip.split( " " )[0] ) <= 1.3 ) {
			canvas.dispatchEvent( new MouseEvent( canvas, MouseEvent.MOUSE_MOVED, 0, 0, ++x, 100, 0, false ) );
			tip = canvas.getToolTipText();
		}
		// Clicking there sets the nearest sample, 1.25, to the tip's y, so the input 1.25 then
		// outputs exactly that y.
		canvas.dispatchEvent( new MouseEvent( canvas, MouseEvent.MOUSE_CLICKED, 0, 0, x, 100, 1, false, MouseEvent.BUTTON1 ) );
		assertEquals( "t=0.0 Y1=" + Double.parseDouble( tip.split( " " )[1] ), Launch.run( nova ).get( 0 ) );
	}

	@Test
	void resetBringsBackTheFieldsOfTheRestoredCurve() throws Exception {
		Nova nova = Launch.start( "GraphTerm", "--steps", "0" );
		// Among the nine-column fields, index 2 holds the point count, 3 the low y and 4 the high
		// y, as the checks below read them.
		JTextField yHi = Launch.find( nova.item.hostView(), JTextField.class ).stream().filter( f -> f.getColumns() == 9 ).toList().get( 4 );
		yHi.setText( "30" );
		yHi.postActionEvent();
		// a field that does not parse brings back the curve's values, the edit above included
		JTextField yLo = Launch.find( nova.item.hostView(), JTextField.class ).stream().filter( f -> f.getColumns() == 9 ).toList().get( 3 );
		yLo.setText( "low" );
		yLo.postActionEvent();
		assertEquals( List.of( "0.00", "30.00", "21" ), List.of( yLo.getText(), yHi.getText(),
			Launch.find( nova.item.hostView(), JTextField.class ).stream().filter( f -> f.getColumns() == 9 ).toList().get( 2 ).getText() ) );
		// Reset discards the applied 30 and brings back the restored high y of 50.
		button( nova, "Reset" ).doClick();
		assertEquals( "50.00", yHi.getText() );
		Launch.find( nova.item.hostView(), javax.swing.JList.class ).get( 0 ).setSelectedIndex( 1 );
		// With list entry 1 selected, Accept leaves yhi_0 at 50.0.
		button( nova, "Accept" ).doClick();
		assertEquals( "50.0", nova.item.getProperty( "yhi_0" ) );
	}

	@Test
	void aConstantColumnIsAFlatCurveAndANegativeOneKeepsItsRange() throws Exception {
		Path in = dir.resolve( "flat.csv" );
		// Column a is -5, -5, -1 and column c is a constant 7; each becomes a curve over x 0..2.
		Files.write( in, List.of( "x,a,c", "0,-5,7", "1,-5,7", "2,-1,7" ) );
		Nova nova = Launch.start( "GraphTerm", "--steps", "0", "--file", in.toString() );
		nova.act( "Import ...", System.out );
		// Each curve's high y is its largest value: -1 for a, still negative, and 7 for the flat
		// c.
		assertEquals( List.of( "-1.0", "7.0" ), List.of( nova.item.getProperty( "yhi_0" ), nova.item.getProperty( "yhi_1" ) ) );
		// each curve's y axis is painted, the flat one's too
		org.junit.jupiter.api.Assertions.assertTimeoutPreemptively( java.time.Duration.ofSeconds( 5 ), () -> Launch.find( nova.item.hostView(), javax.swing.JPanel.class ).stream()
			.filter( p -> p.getClass().getSimpleName().equals( "YAxisPanel" ) ).forEach( p -> {
				// The preemptive timeout fails the test if painting these axes takes longer than
				// five seconds.
				p.setSize( 60, 340 );
				p.paint( new java.awt.image.BufferedImage( 60, 340, java.awt.image.BufferedImage.TYPE_INT_RGB ).getGraphics() );
			} ) );
		// the plot's bottom row, where the least value lies, is blue along each curve's flat stretch
		List<Long> blue = Launch.find( nova.item.hostView(), javax.swing.JPanel.class ).stream()
			.filter( p -> p.getClass().getSimpleName().equals( "GraphCanvas" ) ).map( p -> {
				p.setSize( p.getPreferredSize() );
				java.awt.image.BufferedImage image = new java.awt.image.BufferedImage( p.getWidth(), p.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB );
				p.paint( image.getGraphics() );
				// count * 4 / width is the blue share of row 300 in whole quarters, rounded down;
				// the check expects 1 for a and 3 for c.
				return java.util.stream.IntStream.range( 0, p.getWidth() ).filter( x -> image.getRGB( x, 300 ) == java.awt.Color.blue.getRGB() ).count() * 4 / p.getWidth();
			} ).toList();
		assertEquals( List.of( 1L, 3L ), blue );
	}

	@Test
	void propertiesImportAndExport() throws Exception {
		Path in = dir.resolve( "in.csv" ), out = dir.resolve( "out.csv" );
		// Time 2 appears twice, and import keeps one point for it.
		Files.write( in, List.of( "Time,Sales,Cost", "0,0,5", "1,10,6", "2,40,7", "2,40,7", "3,90,8", "4,160,9" ) );
		Nova nova = Launch.start( "GraphTerm", "--steps", "0", "--in", "0=1.5", "--file", in.toString() );
		nova.act( "Import ...", System.out );
		// x 1.5 lies halfway between 1 and 2: Sales (10+40)/2 = 25 and Cost (6+7)/2 = 6.5.
		assertEquals( List.of( "t=0.0 Sales=25.0 Cost=6.5" ), Launch.run( nova ) );
		// a repeated x counts once, and the curves export back
		nova.act( "Export ...", System.out );
		// The export is read back from the --file path, five rows with decimal values.
		assertEquals( List.of( "Time,Sales,Cost", "0.0,0.0,5.0", "1.0,10.0,6.0", "2.0,40.0,7.0", "3.0,90.0,8.0", "4.0,160.0,9.0" ), Files.readAllLines( in ) );
		// A new instance whose --file is out, where the edits below are exported.
		nova = Launch.start( "GraphTerm", "--file", out.toString() );
		GraphTerm g = (GraphTerm)nova.item;
		// what Properties ... does on OK with 2 functions, labels X, Y1, Y2 and x 0..10 in 21 points
		g.setRangeSize( 2 );
		g.setFunctionName( 1, "Y2" );
		g.setLabels( new String[] { "X", "Y1", "Y2" } );
		g.setAttributes( new String[] { "ylo_1", "0", "yhi_1", "50", "dp_1", "false", "stepfunc_1", "false",
			"data_1", g.getProperty( "data_0" ) } );
		// refresh applies the new labels and attributes before the export.
		g.refresh();
		nova.act( "Export ...", System.out );
		List<String> csv = Files.readAllLines( out );
		assertEquals( "X,Y1,Y2", csv.get( 0 ) );
		// Row 21 is the 21st point, x 10. Y2 copies curve 0's data and so equals Y1 at 50.
		assertEquals( "10.0,50.0,50.0", csv.get( 21 ) );
		nova.act( "Minimize", System.out );
		// After Minimize, the last menu item is Maximize.
		assertEquals( List.of( "Properties ...", "Import ...", "Export ...", "Maximize" ), nova.item.getMenuItems() );
	}
}
