/*
 * Checks IMinsky. Its state table lists stocks with starting values and flows whose cells name the
 * inputs that move each stock. The tests cover a run, table edits, the double-entry row check, a
 * negated liability, and CSV export and import. The state helper writes two stocks and two flows
 * with the given tabledata.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class IMinskyTest {
	@TempDir
	Path dir;

	private Path state( String tabledata ) throws Exception {
		Path state = dir.resolve( "minsky.state" );
		Files.write( state, List.of( "nstocks=2", "nflows=2", "tabledata=" + tabledata ) );
		return state;
	}

	@Test
	void stocksMoveByTheFlowsAndFlowCellsShowTheInputs() throws Exception {
		Nova nova = Launch.start( "IMinsky", "--steps", "2", "--state",
			state( "75,75,75,NONE,NONE,Stock00,Stock01,100,0,Flow00,a,-a,Flow01,b, " ).toString(), "--in", "0=5", "--in", "1=t" );
		assertEquals( List.of( "t=0.0 Stock00=100.0 Stock01=0.0", "t=1.0 Stock00=105.0 Stock01=-5.0", "t=2.0 Stock00=111.0 Stock01=-10.0" ),
			Launch.run( nova ) );
		JTable table = Launch.find( nova.item.hostView(), JTable.class ).get( 0 );
		// Cell (2,2), Flow00's -a under Stock01, shows its current value during the run.
		assertEquals( "-5.0", table.getValueAt( 2, 2 ).toString() );
		// the table takes no edits from a run until Reset
		assertEquals( false, table.isCellEditable( 2, 1 ) );
		nova.act( "Reset", System.out );
		// After Reset the cell can be edited again and shows its input name instead of a value.
		assertEquals( List.of( true, "a" ), List.of( table.isCellEditable( 2, 1 ), table.getValueAt( 2, 1 ) ) );
	}

	@Test
	void theRowSumOfDoubleEntryNamesNoInput() throws Exception {
		Path state = state( "75,75,75,75,NONE,NONE,S0,S1,100,0,F0,a,-a,F1,, " );
		// With dentry=true appended, a is the only input port.
		Files.write( state, List.of( "dentry=true" ), java.nio.file.StandardOpenOption.APPEND );
		Nova nova = Launch.start( "IMinsky", "--state", state.toString() );
		assertEquals( List.of( 1, "a" ), List.of( nova.item.getInputCount(), nova.item.getPortLabel( 0 ) ) );
	}

	@Test
	void editingNamesTheInputsAndALiabilityIsNegated() throws Exception {
		Nova nova = Launch.start( "IMinsky", "--steps", "1", "--state",
			state( "75,75,75,NONE,LIABILITY,Stock00,Stock01,100,50,Flow00,,,Flow01,, " ).toString() );
		JTable table = Launch.find( nova.item.hostView(), JTable.class ).get( 0 );
		// Entering c names input port 0. With nothing wired c stays 0, so the stocks do not move,
		// and the LIABILITY stock's 50 is output as -50.
		table.setValueAt( "-c", 2, 2 );
		table.setValueAt( "c", 2, 1 );
		assertEquals( "c", nova.item.getPortLabel( 0 ) );
		assertEquals( List.of( "t=0.0 Stock00=100.0 Stock01=-50.0", "t=1.0 Stock00=100.0 Stock01=-50.0" ), Launch.run( nova ) );
	}

	@Test
	void exportedTableImportsBack() throws Exception {
		Path csv = dir.resolve( "g.csv" );
		Nova nova = Launch.start( "IMinsky", "--steps", "0", "--file", csv.toString(), "--state",
			state( "75,75,75,NONE,NONE,Stock00,Stock01,100,0,Flow00,a,-a,Flow01,b, " ).toString() );
		nova.act( "Export CSV File", System.out );
		assertEquals( "Flow01,b,,", Files.readAllLines( csv ).get( 4 ) );
		Nova fresh = Launch.start( "IMinsky", "--steps", "1", "--file", csv.toString() );
		// Importing into a fresh instance puts inputs a and b before the stock outputs and
		// restores Stock00's starting 100.
		fresh.act( "Import CSV File ...", System.out );
		assertEquals( List.of( "a", "b", "Stock00", "Stock01" ), List.of( fresh.item.getPortLabel( 0 ), fresh.item.getPortLabel( 1 ),
			fresh.item.getPortLabel( 2 ), fresh.item.getPortLabel( 3 ) ) );
		assertEquals( "t=0.0 Stock00=100.0 Stock01=0.0", Launch.run( fresh ).get( 0 ) );
	}
}
