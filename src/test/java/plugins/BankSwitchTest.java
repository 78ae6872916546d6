/*
 * Checks BankSwitch, whose outputs give the control values of the current bank. The view's bank
 * spinner switches banks, and changed counts rebuild the ports and survive a save and restore. The
 * start helper writes the given lines as the state file and feeds port 0 with t+1 and port 1 with
 * 7.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class BankSwitchTest {
	@TempDir
	Path dir;

	private Nova start( String... state ) throws Exception {
		Path file = dir.resolve( "bank.state" );
		Files.write( file, List.of( state ) );
		return Launch.start( "BankSwitch", "--steps", "1", "--state", file.toString(), "--in", "0=t+1", "--in", "1=7" );
	}

	@Test
	void outputsGiveTheControlsValuesInTheCurrentBank() throws Exception {
		// Three banks of two inputs, with bank 1 current; the inputs go into that bank's controls.
		Nova nova = start( "Count=3", "Inputs=2", "Current=1" );
		assertEquals( List.of( "t=0.0 Out_00=1.0 Out_01=7.0", "t=1.0 Out_00=2.0 Out_01=7.0" ), Launch.run( nova ) );
		// Values lists each input across all banks in turn: input 0 at indices 0-2 and input 1 at
		// 3-5. So bank 1 holds 2.0 and 7.0 after step 1.
		assertEquals( "0.0,2.0,0.0,0.0,7.0,0.0", nova.item.getProperty( "Values" ) );
	}

	@Test
	void viewSpinnerSwitchesBankAndControlsFollow() throws Exception {
		Nova nova = start( "Count=2", "Inputs=2", "Values=1.0,2.0,3.0,4.0" );
		// Component 1 of the host view is the bank spinner. With Values 1,2,3,4, bank 1's controls
		// read index 1 and index 3.
		JSpinner bank = (JSpinner)nova.item.hostView().getComponent( 1 );
		bank.setValue( 1 );
		assertEquals( "1", nova.item.getProperty( "Current" ) );
		assertEquals( List.of( 2.0, 4.0 ), nova.item.hostControls().stream().map( JSpinner::getValue ).toList() );
		nova.item.hostControls().get( 0 ).setValue( 9.0 );
		// Changing control 0 in bank 1 rewrites only index 1 of Values.
		assertEquals( "1.0,9.0,3.0,4.0", nova.item.getProperty( "Values" ) );
		bank.setValue( 0 );
		assertEquals( 1.0, nova.item.hostControls().get( 0 ).getValue() );
	}

	@Test
	void propertiesChangeCountsAndPortsAndSurviveARestore() throws Exception {
		Nova nova = start( "Count=2", "Inputs=2", "Current=1" );
		BankSwitch b = (BankSwitch)nova.item;
		// what the Properties dialog does on OK with Bank Count 3 and Input Count 1
		b.setBankCount( 3 );
		b.setInputs( 1 );
		// After both counts change, the ports are rebuilt, so the single output sits at port 1
		// after the one input.
		b.rebuildPorts();
		b.saveValues();
		assertEquals( 1, nova.item.hostControls().size() );
		assertEquals( "Out_00", nova.item.getPortLabel( 1 ) );
		nova.save();
		// A run from the saved state with no inputs prints Out_00=0.0. A restart keeps Count 3 and
		// current bank 1.
		List<String> lines = Launch.run( "BankSwitch", "--steps", "0", "--state", dir.resolve( "bank.state" ).toString() );
		assertEquals( List.of( "t=0.0 Out_00=0.0" ), lines );
		Nova again = Launch.start( "BankSwitch", "--state", dir.resolve( "bank.state" ).toString() );
		assertEquals( "3", again.item.getProperty( "Count" ) );
		assertEquals( 1, ((BankSwitch)again.item).getCurrentBank() );
	}
}
