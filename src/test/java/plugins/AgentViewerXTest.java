/*
 * Drives the AgentViewerX plug-in headless over a 6x5 grid and checks cell values, agent places,
 * colours, sizes, saved clicks and mouse handling. Each cell's input is a formula of its row, its
 * column and the step. The start helper may write a state file, builds the shared arguments and
 * appends each test's own. The out, agents and click helpers reach into the plug-in's outputs and
 * view, so a test can read what a run or a click produced. Each test starts its own Nova; the temp
 * directory's state file is the only thing a save and a restart share.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;
import nova.common.SourceIndex;
import nova.common.ValueContext;

class AgentViewerXTest {
	@TempDir
	Path dir;

	/**
	 * A null state leaves the state file unwritten; otherwise each ';'-separated piece becomes one
	 * line of it. The grid input gives cell (r, c) the value r*20 + c*5, plus 100 at (0,0) on step
	 * 1, so (2,3) holds 40 + 15 = 55.
	 */
	private Nova start( String state, String... more ) throws Exception {
		Path file = dir.resolve( "avx.state" );
		if( state != null )
			Files.write( file, List.of( state.split( ";" ) ) );
		String[] args = { "AgentViewerX", "--steps", "1", "--state", file.toString(), "--grid", "1=6x5", "--in",
			"1=row * 20 + col * 5 + (t == 1 && row == 0 && col == 0 ? 100 : 0)" };
		// The extra arguments go after the fixed ones, in an array of length args.length +
		// more.length.
		String[] all = java.util.Arrays.copyOf( args, args.length + more.length );
		System.arraycopy( more, 0, all, args.length, more.length );
		return Launch.start( all );
	}

	/**
	 * Reads one output at the plug-in's current time. kind picks the output, and key, set into a
	 * fresh ValueContext, picks the element, such as a cell's SourceIndex or an agent id.
	 */
	private static Object out( Nova nova, int kind, Object key ) {
		ValueContext ctx = new ValueContext();
		ctx.set( key );
		return ((AgentViewerX)nova.item).getOutputValue( ((AgentViewerX)nova.item).currentTime, kind, ctx );
	}

	/** The agents drawn, by id, at their x, y in pixels. */
	private static Map<Integer, String> agents( Nova nova ) {
		// Records each drawn agent as id -> "x,y" in pixels, so one map comparison checks both
		// which agents are drawn and where.
		Map<Integer, String> at = new TreeMap<>();
		((AgentViewerX)nova.item).getAgentView().agentRecs.values()
			.forEach( r -> at.put( ((AgentViewerX$AgentRec)r).id, ((AgentViewerX$AgentRec)r).x + "," + ((AgentViewerX$AgentRec)r).y ) );
		return at;
	}

	/**
	 * Dispatches one click straight to the panel of cell (row, col), at pixel 5,5, with the given
	 * button and modifier mask.
	 */
	private static void click( Nova nova, int row, int col, int button, int modifiers ) {
		AgentViewerX$ImagePanel panel = ((AgentViewerX)nova.item).getAgentView().panels[row][col];
		panel.dispatchEvent( new MouseEvent( panel, MouseEvent.MOUSE_CLICKED, 0, modifiers, 5, 5, 1, false, button ) );
	}

	@Test
	void cellsAndAgentsFollowTheirInputs() throws Exception {
		// Port 3 carries three agents. At step 0 they sit at (0.5,0.5), at (2.5,3.5) with a third
		// element, and at (4,5). At step 1 agent 0 is null, agent 1 moves to (1,1) and agent 2
		// stays at (4,5).
		Nova nova = start( null, "--agents", "3=3", "--in", "3=t == 0 ? [[0.5, 0.5], [2.5, 3.5, 1.57], [4, 5]][i] : [null, [1, 1], [4, 5]][i]" );
		List<String> lines = Launch.run( nova );
		assertTrue( lines.get( 0 ).contains( "0,0=0.0, 0,1=5.0" ), lines.get( 0 ) );
		assertTrue( lines.get( 1 ).contains( "0,0=100.0, 0,1=5.0" ), lines.get( 1 ) );
		assertTrue( lines.get( 1 ).contains( "2,3=55.0" ) );
		// After step 1 agent 0 is gone, and agents 1 and 2 are drawn at 10 pixels per grid unit:
		// (1,1) -> 10,10 and (4,5) -> 40,50. Reset brings agent 0 back at 0,0, while agents 1 and
		// 2 keep their step-1 places.
		assertEquals( Map.of( 1, "10,10", 2, "40,50" ), agents( nova ) );
		nova.act( "Reset", System.out );
		assertEquals( Map.of( 0, "0,0", 1, "10,10", 2, "40,50" ), agents( nova ) );
	}

	@Test
	void agentColoursAndSizesFromTheirInputs() throws Exception {
		// The state turns on assigned colours and sizing. Port 3 puts agent i at (i, i), port 0
		// gives it the colour value i + 0.5 and port 2 gives it size 50.
		Nova nova = start( "agent_color_assigned=true;agentsizing=true", "--agents", "3=2", "--in", "3=[[i, i]][0]", "--in", "0=i + 0.5",
			"--in", "2=50" );
		String line = Launch.run( nova ).get( 1 );
		// AgentColorOut maps each agent id to its colour value: 0 -> 0.5, 1 -> 1.5.
		assertTrue( line.contains( "AgentColorOut={0=0.5, 1=1.5}" ), line );
		assertEquals( 50.0, ((AgentViewerX$AgentRec)((AgentViewerX)nova.item).getAgentView().agentRecs.get( 1 )).size );
	}

	@Test
	void aValueBetweenTwoListedValuesMixesTheirColours() throws Exception {
		// One agent at (2.5, 2.5), with colour value 0.1.
		Nova nova = start( "agent_color_assigned=true", "--agents", "3=1", "--in", "3=[2.5, 2.5]", "--in", "0=0.1" );
		Launch.run( nova );
		AgentViewerX$AgentViewerView$AgentPane pane = ((AgentViewerX)nova.item).getAgentView().agentPane;
		// Paints the agent pane into an off-screen image and samples pixel 25,25, which is 2.5
		// units at 10 pixels each. The colour expected there is red 0.1*255 = 25.5 -> 26 and green
		// 0.9*255 = 229.5 -> 230.
		BufferedImage image = new BufferedImage( pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB );
		pane.paint( image.getGraphics() );
		// 0.1 lies near 0 (green) and far from 1 (red)
		assertEquals( new Color( 26, 230, 0 ), new Color( image.getRGB( 25, 25 ) ) );
	}

	@Test
	void aCellOverTheBackgroundImageIsTintedByItsPlaceInTheColourRange() throws Exception {
		// The image is filled with the Graphics' current colour, saved as bg.png, and its path is
		// made relative to the working directory before it goes into the state.
		BufferedImage white = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
		white.getGraphics().fillRect( 0, 0, 400, 400 );
		ImageIO.write( white, "png", dir.resolve( "bg.png" ).toFile() );
		String bg = Path.of( System.getProperty( "user.dir" ) ).relativize( dir.resolve( "bg.png" ) ).toString();
		// The low end is 50, with two cell colours, both black, over the background image.
		Nova nova = start( "cell_color_low=50;number_cell_colors=2;cell_colors=0,0,0,0,0,0;bgimagefile=" + bg );
		Launch.run( nova );
		AgentViewerX$ImagePanel[][] panels = ((AgentViewerX)nova.item).getAgentView().panels;
		BufferedImage image = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB );
		// 55 lies a tenth into 50..100, 20 below it
		panels[2][3].setSize( 10, 10 );
		// Both panels are sized by hand so that painting covers the sampled pixel 5,5. Both paint
		// into the same image, so the second paint replaces the first there.
		panels[1][0].setSize( 10, 10 );
		panels[2][3].paint( image.getGraphics() );
		// 55 paints 26,26,26, a tenth of 255 rounded; cell (1,0) holds 20, below the low end, and
		// paints black.
		assertEquals( new Color( 26, 26, 26 ), new Color( image.getRGB( 5, 5 ) ) );
		panels[1][0].paint( image.getGraphics() );
		assertEquals( Color.BLACK, new Color( image.getRGB( 5, 5 ) ) );
	}

	@Test
	void hexagonalGridAsTheInputSays() throws Exception {
		// An 8x10 grid marked hexagonal, with no steps run. The plug-in then reports hex=true and
		// its view holds no ImagePanel.
		Nova nova = Launch.start( "AgentViewerX", "--steps", "0", "--grid", "1=8x10,hexagonal", "--in", "1=row" );
		Launch.run( nova );
		assertEquals( "true", nova.item.getProperty( "hex" ) );
		assertEquals( 0, Launch.find( nova.item.hostView(), AgentViewerX$ImagePanel.class ).size() );
	}

	@Test
	void interactiveCellsAndAgentsAreSavedAndRestored() throws Exception {
		// The state sets constant=true, and with it the clicks below are recorded in the cvalue
		// and avalue properties.
		Path state = dir.resolve( "avx.state" );
		Files.write( state, List.of( "constant=true" ) );
		Nova nova = Launch.start( "AgentViewerX", "--state", state.toString(), "--grid", "1=6x5", "--in", "1=0" );
		// Two plain clicks on cell (2,3), then two shift-clicks on (4,4).
		click( nova, 2, 3, MouseEvent.BUTTON1, 0 );
		click( nova, 2, 3, MouseEvent.BUTTON1, 0 );
		click( nova, 4, 4, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK );
		click( nova, 4, 4, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK );
		// saved the same way under a decimal comma
		Locale locale = Locale.getDefault();
		Locale.setDefault( Locale.GERMANY );
		try {
			click( nova, 0, 0, MouseEvent.BUTTON1, 0 );
		} finally {
			Locale.setDefault( locale );
		}
		// cvalue lists row, column and value for each clicked cell, six decimals with a dot even
		// under the German locale. Two clicks on (2,3) give twice the 14.285714 of one click on
		// (0,0).
		assertEquals( "0 0 14.285714 2 3 28.571429", nova.item.getProperty( "cvalue" ) );
		// The two shift-clicks on (4,4) leave one agent record, id 0, at 40 40.
		assertEquals( "0 40 40 1 10", nova.item.getProperty( "avalue" ) );
		assertEquals( 1.0, out( nova, 4, 0 ) );
		nova.save();
		// The restart reads the saved state with no grid input, so the outputs come from the
		// restored clicks alone.
		Nova again = Launch.start( "AgentViewerX", "--state", state.toString(), "--grid", "1=6x5" );
		// Output kind 5 keyed by SourceIndex(2,3) is the restored cell value; kinds 6 and 4 keyed
		// by agent 0 give the saved 10.0 and 1.0.
		assertEquals( 28.571429, (Double)out( again, 5, new SourceIndex( 2, 3 ) ), 1e-6 );
		assertEquals( 10.0, out( again, 6, 0 ) );
		assertEquals( 1.0, out( again, 4, 0 ) );
	}

	@Test
	void aClickAfterARunChangesOnlyTheClickedCell() throws Exception {
		Nova nova = start( "constant=true;colwidth=40;rowheight=40" );
		Launch.run( nova );
		click( nova, 0, 0, MouseEvent.BUTTON1, 0 );
		// After a run, the other cells keep their step values in cvalue, such as (0,1) = 5 and
		// (5,4) = 5*20 + 4*5 = 120.
		assertTrue( nova.item.getProperty( "cvalue" ).startsWith( "0 1 5.000000 0 2 10.000000 " ), nova.item.getProperty( "cvalue" ) );
		assertTrue( nova.item.getProperty( "cvalue" ).endsWith( " 5 4 120.000000" ) );
	}

	@Test
	void aRightClickHandsTheCellToTheViewUpdater() throws Exception {
		Nova nova = start( null );
		// A right click on cell (2,3) prints the cell to standard output, which Launch.printed
		// captures.
		assertEquals( "view updater: [2, 3]", Launch.printed( () -> click( nova, 2, 3, MouseEvent.BUTTON3, 0 ) ) );
	}
}
