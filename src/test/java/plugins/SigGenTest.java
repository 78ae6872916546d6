/*
 * Checks that SigGen outputs one value per row from its spinners, that the values and the range
 * survive a save and restore, and that narrowing the range moves values outside it to its
 * midpoint.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class SigGenTest {
	@TempDir
	Path dir;

	@Test
	void eachRowOutputsItsSpinnersValueInARangeThatIsKept() throws Exception {
		Path file = dir.resolve( "sig.state" );
		Nova nova = Launch.start( "SigGen", "--steps", "0", "--state", file.toString() );
		SigGen s = (SigGen)nova.item;
		// what the Properties... dialog does on OK with Rows 2 and the range -10..10
		s.previousRowCount = s.rowCount;
		s.rowCount = 2;
		s.setProperty( "rows", 2 );
		s.rangeSpec.setRange( -10, 10, 1 );
		s.notifyResized();
		SigGenView view = (SigGenView)nova.item.hostView();
		view.spinners[0].setValue( 5.0 );
		view.spinners[1].setValue( -7.5 );
		nova.save();
		assertEquals( List.of( "t=0.0 Out0=5.0 Out1=-7.5" ), Launch.run( nova ) );
		assertEquals( List.of( "t=0.0 Out0=5.0 Out1=-7.5" ), Launch.run( "SigGen", "--steps", "0", "--state", file.toString() ) );
		// then with the range 0..4: the values outside it take its midpoint
		s.previousRowCount = s.rowCount;
		s.rangeSpec.setRange( 0, 4, 1 );
		s.notifyResized();
		// The range 0..4 has its midpoint at 2, and both 5 and -7.5 fall outside it, so both
		// outputs and spinner 0 read 2.0.
		assertEquals( List.of( "t=0.0 Out0=2.0 Out1=2.0" ), Launch.run( nova ) );
		assertEquals( 2.0, view.spinners[0].getValue() );
	}
}
