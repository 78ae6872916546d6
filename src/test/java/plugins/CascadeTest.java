/*
 * Checks Cascade, whose stages are seeded from port 0 and then shifted along each step. Port 1
 * feeds stage 0, and later ports convert the value passed into each later stage, by a function or
 * by a number that multiplies it. It covers separate outputs and compact mode, which takes an
 * array of converters and outputs one array, and checks that count and compact settings rebuild
 * the ports and persist.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class CascadeTest {
	@TempDir
	Path dir;

	@Test
	void stagesAreSeededThenShiftedThroughTheirConverters() throws Exception {
		// At t=0 the seed gives 5, 6, and 0 for the non-number 'x'. At t=1 stage 1 takes 5*2 = 10
		// and stage 2 takes 6*10 = 60. At t=2 it is 1*2 = 2 and 10*10 = 100.
		Nova nova = Launch.start( "Cascade", "--steps", "2", "--in", "0=[5, 6, 'x']", "--in", "1=t", "--in",
			"2=(function(v) { return v * 2 })", "--in", "3=10" );
		assertEquals( List.of( "t=0.0 Stage_00=5.0 Stage_01=6.0 Stage_02=0.0", "t=1.0 Stage_00=1.0 Stage_01=10.0 Stage_02=60.0",
			"t=2.0 Stage_00=2.0 Stage_01=2.0 Stage_02=100.0" ), Launch.run( nova ) );
		assertEquals( "100.000", ((Cascade)nova.item).view.fields[2].getText().trim() );
	}

	@Test
	void aNumberSeedsStageZeroAndNoConverterPassesOn() throws Exception {
		// The seed 3 fills only stage 0. At step 1 that 3 passes unchanged into stage 1 and port
		// 1's 7 enters stage 0.
		assertEquals( "t=1.0 Stage_00=7.0 Stage_01=3.0 Stage_02=0.0",
			Launch.run( "Cascade", "--steps", "1", "--in", "0=3", "--in", "1=7" ).get( 1 ) );
	}

	@Test
	void compactModeTakesAnArrayOrOneFunctionAndOutputsOneArray() throws Exception {
		Path state = dir.resolve( "cascade.state" );
		Files.write( state, List.of( "Count=3", "Compact=true" ) );
		assertEquals( List.of( "t=0.0 Out=[5.0, 6.0, 0.0]", "t=1.0 Out=[1.0, 10.0, 60.0]" ),
			Launch.run( "Cascade", "--steps", "1", "--state", state.toString(), "--in", "0=[5, 6]", "--in", "1=t",
				"--in", "2=[function(v) { return v * 2 }, 10]" ) );
		// The three-argument function adds its first two arguments, giving 3 + 1 = 4 for stage 1
		// and 0 + 2 = 2 for stage 2, while stage 0 takes 100.
		assertEquals( "t=1.0 Out=[100.0, 4.0, 2.0]", Launch.run( "Cascade", "--steps", "1", "--state", state.toString(),
			"--in", "0=3", "--in", "1=100", "--in", "2=(function(p, i, c) { return p + i })" ).get( 1 ) );
	}

	@Test
	void settingsChangePortsAndSurviveARestore() throws Exception {
		Path state = dir.resolve( "cascade.state" );
		Nova nova = Launch.start( "Cascade", "--state", state.toString() );
		Cascade c = (Cascade)nova.item;
		// what Set Properties... does on OK with Count 5 and Compact
		c.setCount( 5 );
		// Five stages take six inputs and show five fields.
		assertEquals( 6, c.getInputCount() );
		assertEquals( 5, c.view.fields.length );
		c.setCompact( true );
		// In compact mode the three inputs come first, so port 3 is the one output.
		assertEquals( "Out", c.getPortLabel( 3 ) );
		nova.save();
		Cascade again = (Cascade)Launch.start( "Cascade", "--state", state.toString() ).item;
		assertEquals( 5, again.stages );
		assertEquals( 1, again.getOutputCount() );
		// one stage has its one field shown
		again.setCount( 1 );
		assertEquals( 1, Launch.find( again.view, javax.swing.JTextField.class ).size() );
	}
}
