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
		Files.write( state, List.of( "nrows=2", "ncols=2", "tabledata=9,1,t*2,,'a' + 'b'" ) );
		assertEquals( List.of( "t=0.0 m(0,0)=1.0 m(0,1)=0.0 m(1,0)=9.0 m(1,1)=ab", "t=1.0 m(0,0)=1.0 m(0,1)=2.0 m(1,0)=9.0 m(1,1)=ab" ),
			Launch.run( "Tableau", "--steps", "1", "--state", state.toString() ) );
	}

	@Test
	void importAndPropertiesReshapeTheGrid() throws Exception {
		Path csv = dir.resolve( "in.csv" );
		Files.write( csv, List.of( "1, 2,3", "4,,6,7" ) );
		Nova nova = Launch.start( "Tableau", "--steps", "0", "--file", csv.toString() );
		// what Properties does on OK with Rows 2 and Columns 3
		nova.item.setProperty( "nrows", 2 );
		nova.item.setProperty( "ncols", 3 );
		nova.item.setProperty( "tabledata", "" );
		((Tableau)nova.item).setActive( true );
		nova.act( "Import CSV File", System.out );
		assertEquals( "0,1,2,3,4,6,7,", nova.item.getProperty( "tabledata" ) );
		assertEquals( List.of( "t=0.0 m(0,0)=1.0 m(0,1)=2.0 m(0,2)=3.0 m(1,0)=4.0 m(1,1)=6.0 m(1,2)=7.0" ), Launch.run( nova ) );
	}
}
