/*
 * Tests how Tableau publishes its grid as outputs m(row,col) from three sources: cell data in the
 * state file, a keystroke into a field followed by a save and restore, and a CSV import after
 * Properties reshapes the grid. Empty cells take the default entry, and text cells print as text.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class TableauTest {
	@TempDir
	Path dir;

	@Test
	void gridIsPublishedAsMWithTheDefaultForEmptyCells() throws Exception {
		Path state = dir.resolve( "tableau.state" );
		// The first tabledata entry, 9, is the default; the cells follow row by row: 1, t*2, an
		// empty cell that takes 9, and 'a' + 'b', which gives text. The cell t*2 reads 0 at t=0
		// and 2 at t=1.
		Files.write( state, List.of( "nrows=2", "ncols=2", "tabledata=9,1,t*2,,'a' + 'b'" ) );
		assertEquals( List.of( "t=0.0 m(0,0)=1.0 m(0,1)=0.0 m(1,0)=9.0 m(1,1)=ab", "t=1.0 m(0,0)=1.0 m(0,1)=2.0 m(1,0)=9.0 m(1,1)=ab" ),
			Launch.run( "Tableau", "--steps", "1", "--state", state.toString() ) );
	}

	@Test
	void aDefaultEntryTypedLastIsSaved() throws Exception {
		Path state = dir.resolve( "tableau.state" );
		Files.write( state, List.of( "nrows=1", "ncols=2", "tabledata=,1," ) );
		Nova nova = Launch.start( "Tableau", "--steps", "0", "--state", state.toString() );
		javax.swing.JTextField field = Launch.find( nova.item.hostView(), javax.swing.JTextField.class ).get( 0 );
		// a keystroke as the field's listeners get it: typed, the field takes the character, released
		java.awt.event.KeyListener keys = field.getKeyListeners()[0];
		keys.keyTyped( new java.awt.event.KeyEvent( field, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, '7' ) );
		field.setText( "7" );
		keys.keyReleased( new java.awt.event.KeyEvent( field, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_7, '7' ) );
		// The run before any save already shows 7 in m(0,1), which is empty in the state; the
		// second run, started from the saved file, shows that the value was written.
		assertEquals( "t=0.0 m(0,0)=1.0 m(0,1)=7.0", Launch.run( nova ).get( 0 ) );
		nova.save();
		assertEquals( "t=0.0 m(0,0)=1.0 m(0,1)=7.0", Launch.run( "Tableau", "--steps", "0", "--state", state.toString() ).get( 0 ) );
	}

	@Test
	void importAndPropertiesReshapeTheGrid() throws Exception {
		Path csv = dir.resolve( "in.csv" );
		Files.write( csv, List.of( "1, 2,3", "4,,t * 2" ) );
		Nova nova = Launch.start( "Tableau", "--steps", "0", "--file", csv.toString() );
		// what Properties does on OK with Rows 2 and Columns 3
		nova.item.setProperty( "nrows", 2 );
		nova.item.setProperty( "ncols", 3 );
		// Clearing tabledata along with the new 2 by 3 shape leaves the import to fill the grid;
		// the item is made active before the import action runs.
		nova.item.setProperty( "tabledata", "" );
		((Tableau)nova.item).setActive( true );
		nova.act( "Import CSV File", System.out );
		// an empty field keeps its place, and a value its spaces
		assertEquals( "0,1,2,3,4,,t * 2,", nova.item.getProperty( "tabledata" ) );
		// The leading 0 in tabledata is the default, so the empty cell m(1,1) prints 0.0, and t *
		// 2 is 0.0 at t=0.
		assertEquals( List.of( "t=0.0 m(0,0)=1.0 m(0,1)=2.0 m(0,2)=3.0 m(1,0)=4.0 m(1,1)=0.0 m(1,2)=0.0" ), Launch.run( nova ) );
	}
}
