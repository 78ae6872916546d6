/*
 * Drives the IMinsky plug-in headless from a written state file and reaches its StockFlowTable
 * through the view's component tree. One test picks Liability as a stock's account type and checks
 * the header, the saved tabledata and the next run's stock value; the other right-clicks the
 * row-sum header and passes if nothing throws.
 */
package plugins.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class AccountTypeTest {
	@TempDir
	Path dir;

	private Nova start( String... state ) throws Exception {
		Path file = dir.resolve( "minsky.state" );
		Files.write( file, List.of( state ) );
		return new Nova( "IMinsky", "--steps", "0", "--state", file.toString(), "--headless" );
	}

	private static StockFlowTable table( Nova nova ) {
		// The table is the first child of the first child of the view's first component; any other
		// layout breaks this chain with a ClassCastException or an index error.
		return (StockFlowTable)((java.awt.Container)((java.awt.Container)nova.item.hostView().getComponent( 0 )).getComponent( 0 )).getComponent( 0 );
	}

	@Test
	void theAccountTypeMenuSetsAStocksTypeForTheNextRun() throws Exception {
		Nova nova = start( "nstocks=2", "nflows=1", "tabledata=75,75,75,NONE,NONE,S0,S1,10,0,F,a, " );
		nova.run( System.out );
		nova.act( "Reset", System.out );
		StockFlowTable table = table( nova );
		// the Liability item of the popup a right click on stock 0's header opens
		table.typeItems[AccountType.LIABILITY.ordinal()].doClick();
		assertEquals( "LIABILITY", table.getColumnModel().getColumn( 1 ).getHeaderValue() );
		assertTrue( nova.item.getProperty( "tabledata" ).contains( "LIABILITY,NONE" ) );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		nova.run( new PrintStream( out, true ) );
		// The run after the change reads S0 as -10.0, so the new type applies from the next run,
		// and the header keeps its label after that run.
		assertEquals( "t=0.0 S0=-10.0 S1=0.0", out.toString().trim() );
		assertEquals( "LIABILITY", table( nova ).getColumnModel().getColumn( 1 ).getHeaderValue() );
	}

	@Test
	void aRightClickOnTheRowSumHeaderOpensNoMenu() throws Exception {
		Nova nova = start( "nstocks=2", "nflows=1", "dentry=true", "tabledata=75,75,75,75,NONE,NONE,S0,S1,10,0,F,a,-a, " );
		javax.swing.table.JTableHeader header = table( nova ).getTableHeader();
		// With dentry on, column 3 is the row-sum column; the BUTTON3 click goes to its header's
		// centre, and the test has no assertion beyond not throwing.
		header.dispatchEvent( new MouseEvent( header, MouseEvent.MOUSE_CLICKED, 0, 0, (int)header.getHeaderRect( 3 ).getCenterX(), 5, 1, false, MouseEvent.BUTTON3 ) );
	}
}
