/*
 * Checks that Histogram counts its inputs into buckets whose number is set with the view's
 * spinner, and that the number is saved.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class HistogramTest {
	@TempDir
	Path dir;

	@Test
	void countsInputsIntoBucketsSetInTheView() throws Exception {
		Path file = dir.resolve( "hist.state" );
		Nova nova = Launch.start( "Histogram", "--steps", "4", "--state", file.toString(), "--in",
			"0=t < 4 ? [49.2, 50, 51, 50.1][t - 1] : [49.1, 49.6, 50.7, 50.9, 'x', 60]" );
		// Component 1 of the view is the bucket-count spinner, set to 4 before the run.
		JSpinner bins = (JSpinner)nova.item.hostView().getComponent( 1 );
		bins.setValue( 4 );
		List<String> lines = Launch.run( nova );
		assertEquals( "t=3.0 Bkt_00=1 Bkt_01=0 Bkt_02=1 Bkt_03=0", lines.get( 3 ) );
		assertEquals( "t=4.0 Bkt_00=1 Bkt_01=1 Bkt_02=0 Bkt_03=2", lines.get( 4 ) );
		nova.save();
		// A restart from the saved state keeps Bins at 4.
		assertEquals( "4", Launch.start( "Histogram", "--state", file.toString() ).item.getProperty( "Bins" ) );
	}
}
