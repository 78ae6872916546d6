package plugins.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class AccountTypeTest {
	@TempDir
	Path dir;

	@Test
	void theAccountTypeMenuSetsAStocksType() throws Exception {
		Path state = dir.resolve( "minsky.state" );
		Files.write( state, List.of( "nstocks=2", "nflows=1", "tabledata=75,75,75,NONE,NONE,S0,S1,0,0,F,a, " ) );
		Nova nova = new Nova( "IMinsky", "--state", state.toString(), "--headless" );
		StockFlowTable table = (StockFlowTable)((java.awt.Container)((java.awt.Container)nova.item.hostView().getComponent( 0 )).getComponent( 0 )).getComponent( 0 );
		// the Liability item of the popup a right click on stock 0's header opens
		table.typeItems[AccountType.LIABILITY.ordinal()].doClick();
		assertEquals( "LIABILITY", table.getColumnModel().getColumn( 1 ).getHeaderValue() );
		assertTrue( table.serialize().contains( "LIABILITY,NONE" ) );
	}
}
