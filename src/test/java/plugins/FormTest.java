/*
 * Restores a Form from a state file holding two items and two inputs. It edits an item's value in
 * the table, then checks that a run publishes both items and inputs and that the edit is saved.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class FormTest {
	@TempDir
	Path dir;

	@Test
	void restoredFormShowsLabelsTakesValuesAndPublishesItemsAndInputs() throws Exception {
		Path state = dir.resolve( "form.state" );
		// what the Properties dialog stores for inputs u, v and items a, b
		Files.write( state, List.of( "metadata=a,Text,b,Text,", "inpts=u,v", "nlines=2", "ninpts=2", "tabledata=a,3.5,b,," ) );
		Nova nova = Launch.start( "Form", "--steps", "1", "--state", state.toString(), "--in", "0=t", "--in", "1=10" );
		JTable table = Launch.find( nova.item.hostView(), JTable.class ).get( 0 );
		// Row 1 column 0 is item b's name, which cannot be edited; column 1 holds its value, which
		// can.
		assertEquals( "b", table.getValueAt( 1, 0 ) );
		assertFalse( table.isCellEditable( 1, 0 ) );
		assertTrue( table.isCellEditable( 1, 1 ) );
		table.setValueAt( "x+1", 1, 1 );
		// The value is published as typed, x+1, not evaluated, and the inputs follow the items.
		assertEquals( List.of( "t=0.0 a=3.5 b=x+1 u=0.0 v=10.0", "t=1.0 a=3.5 b=x+1 u=1.0 v=10.0" ), Launch.run( nova ) );
		assertEquals( 2, ((Form)nova.item).getLineCount() );
		nova.save();
		// tabledata stores name,value pairs with a trailing comma; b's empty value is now x+1.
		assertEquals( "a,3.5,b,x+1,", Launch.start( "Form", "--state", state.toString() ).item.getProperty( "tabledata" ) );
	}
}
