/*
 * Tests that Tabulator outputs, at each step, how many of its inputs hold each state, one output
 * per state, and that a state range set through its properties holds and is saved.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class TabulatorTest {
	@TempDir
	Path dir;

	@Test
	void countsGridCellsPerStateAsTheyChange() throws Exception {
		// The grid cells hold 0, 1, 1, 2, 7, 9 at t=0, giving counts 1, 2, 1 for states 0 to 2 and
		// 1 for state 7; at t=1 cell (0,1) becomes 2, moving one count from Out_01 to Out_02.
		List<String> lines = Launch.run( "Tabulator", "--steps", "1", "--grid", "0=2x3", "--in",
			"0=[[0, 1, 1], [2, 7, 9]][row][col] + (t == 1 && row == 0 && col == 1 ? 1 : 0)" );
		assertEquals( "t=0.0 Out_00=1 Out_01=2 Out_02=1 Out_03=0 Out_04=0 Out_05=0 Out_06=0 Out_07=1", lines.get( 0 ) );
		assertEquals( "t=1.0 Out_00=1 Out_01=1 Out_02=2 Out_03=0 Out_04=0 Out_05=0 Out_06=0 Out_07=1", lines.get( 1 ) );
	}

	@Test
	void propertiesSetTheStatesOfAListAndSurviveARestore() throws Exception {
		Path state = dir.resolve( "tab.state" );
		Nova nova = Launch.start( "Tabulator", "--steps", "1", "--state", state.toString(), "--in", "0=-1", "--in", "0=t", "--in", "0=2" );
		Tabulator tab = (Tabulator)nova.item;
		// what Set Properties ... does on OK with Lowest State -1 and 3 states
		tab.setStateBot( -1 );
		tab.setStateSize( 3 );
		tab.reinitialize();
		assertEquals( List.of( "t=0.0 Out_00=1 Out_01=1 Out_02=0", "t=1.0 Out_00=1 Out_01=0 Out_02=1" ), Launch.run( nova ) );
		nova.save();
		assertEquals( 3, Launch.start( "Tabulator", "--state", state.toString() ).item.getOutputCount() );
	}
}
