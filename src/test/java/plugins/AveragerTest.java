/*
 * Runs the Averager plug-in headless and checks its mean over list inputs and over a 2x2 grid,
 * with some inputs turning null.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class AveragerTest {

	@Test
	void listMeanSkipsNullSourcesAndFollowsChanges() throws Exception {
		// Port 0 has three sources: constant 1, t*3 and null. The null is skipped, so step 1 gives
		// (1 + 3) / 2 = 2.
		List<String> lines = Launch.run( "Averager", "--steps", "2", "--in", "0=1", "--in", "0=t*3", "--in", "0=null" );
		assertEquals( List.of( "t=0.0 Output=0.5", "t=1.0 Output=2.0", "t=2.0 Output=3.5" ), lines );
	}

	@Test
	void gridMeanOfCellsWithAClearedCell() throws Exception {
		// Cells hold row*2 + col, whose mean is (0+1+2+3)/4 = 1.5. At step 1 cell (1,1) turns null
		// and the mean is (0+1+2)/3 = 1.
		List<String> lines = Launch.run( "Averager", "--steps", "1", "--grid", "0=2x2", "--in",
			"0=t == 1 && row == 1 && col == 1 ? null : row * 2 + col" );
		assertEquals( List.of( "t=0.0 Output=1.5", "t=1.0 Output=1.0" ), lines );
	}
}
