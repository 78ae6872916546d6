/*
 * Checks that BarGraphMaker's view spinners set how many bars it outputs and how many samples each
 * bar averages.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import nova.Nova;

class BarGraphMakerTest {

	@Test
	void barsAreMeansOfWidthSamplesSetFromTheViewSpinners() throws Exception {
		// Port 0 receives 2t+1, so steps 0..7 give 1, 3, 5, ... 15.
		Nova nova = Launch.start( "BarGraphMaker", "--steps", "7", "--in", "0=2*t+1" );
		// Components 1 and 3 of the view are the size and width spinners.
		JSpinner size = (JSpinner)nova.item.hostView().getComponent( 1 );
		JSpinner width = (JSpinner)nova.item.hostView().getComponent( 3 );
		// an arrow click: the model's next value
		size.setValue( size.getNextValue() );
		size.setValue( size.getNextValue() );
		width.setValue( 2 );
		assertEquals( "3", nova.item.getProperty( "Size" ) );
		assertEquals( "2", nova.item.getProperty( "Width" ) );
		List<String> lines = Launch.run( nova );
		// Bar k averages samples 2k and 2k+1: (1+3)/2 = 2, (5+7)/2 = 6 and (9+11)/2 = 10. At t=0
		// only the first sample exists, so bar 0 is 1.0.
		assertEquals( "t=7.0 Out_00=2.0 Out_01=6.0 Out_02=10.0", lines.get( 7 ) );
		assertEquals( "t=0.0 Out_00=1.0 Out_01=0.0 Out_02=0.0", lines.get( 0 ) );
	}
}
