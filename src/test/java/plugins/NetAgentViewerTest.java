/*
 * Drives NetAgentViewer headless on a six-node chain given by --net. Node values are 20i + t on
 * port 1, and three agents on port 4 are placed on nodes by their input. It checks node layout,
 * agent moves, colour and size options, interactive edits and their save and restore. The start
 * helper may write a state file from a ';'-separated string and appends extra arguments; nodes and
 * agents read the NodePanel components out of the view.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class NetAgentViewerTest {
	@TempDir
	Path dir;

	/**
	 * Each a>b@w links node a to node b with weight w, which gives nodes 0 to 5.
	 */
	private static final String NET = "1=0>1@0.25,1>2@0.5,2>3@0.75,3>4@1,4>5@1";

	private Nova start( String state, String... more ) throws Exception {
		Path file = dir.resolve( "nav.state" );
		if( state != null )
			Files.write( file, List.of( state.split( ";" ) ) );
		// At step 0 agent i sits on node i. At step 1 agent 0 is null, and agents 1 and 2 go to
		// nodes 5 and 2.
		String[] args = { "NetAgentViewer", "--steps", "1", "--state", file.toString(), "--net", NET, "--in", "1=20 * i + t", "--agents", "4=3",
			"--in", "4=t == 0 ? i : [null, 5, 2][i]" };
		String[] all = java.util.Arrays.copyOf( args, args.length + more.length );
		System.arraycopy( more, 0, all, args.length, more.length );
		return Launch.start( all );
	}

	private static List<NetAgentViewer$NodePanel> nodes( Nova nova ) {
		return Launch.find( nova.item.hostView(), NetAgentViewer$NodePanel.class );
	}

	/** The agents drawn on each node. */
	private static Map<Integer, Integer> agents( Nova nova ) {
		Map<Integer, Integer> on = new TreeMap<>();
		// Maps each node index to how many agents its panel holds.
		nodes( nova ).forEach( p -> on.put( p.index, p.agents.size() ) );
		return on;
	}

	@Test
	void nodesTakeTheirValuesAndAgentsMoveEnterAndLeave() throws Exception {
		Nova nova = start( null );
		Launch.run( nova );
		assertEquals( 6, nodes( nova ).size() );
		assertEquals( 1, nodes( nova ).get( 4 ).getGridRow() );
		// After step 1, nodes 2 and 5 hold one agent each, and agent 0 has left.
		assertEquals( Map.of( 0, 0, 1, 0, 2, 1, 3, 0, 4, 0, 5, 1 ), agents( nova ) );
		// At t=1 each node's colour value is 20i + 1; with no state the agent outputs are empty.
		assertEquals( "t=1.0 AgentColorOut={} NodeColorOut={0=1.0, 1=21.0, 2=41.0, 3=61.0, 4=81.0, 5=101.0} AgentSizeOut={} AgentDataOut=[]",
			Launch.run( nova ).get( 1 ) );
		nova.act( "Reset", System.out );
		// Reset puts the agents back on nodes 0, 1 and 2, their step-0 inputs.
		assertEquals( Map.of( 0, 1, 1, 1, 2, 1, 3, 0, 4, 0, 5, 0 ), agents( nova ) );
	}

	@Test
	void anAbsentAgentIsNotDrawnUntilItEnters() throws Exception {
		// Agent 3 is null before t = 1 and enters on node 3 at step 1.
		String[] args = { "NetAgentViewer", "--steps", "0", "--net", NET, "--in", "1=i", "--agents", "4=4", "--in", "4=t < 1 ? (i < 3 ? i : null) : i" };
		Nova nova = Launch.start( args );
		Launch.run( nova );
		assertEquals( Map.of( 0, 1, 1, 1, 2, 1, 3, 0, 4, 0, 5, 0 ), agents( nova ) );
		args[2] = "1";
		nova = Launch.start( args );
		Launch.run( nova );
		assertEquals( Map.of( 0, 1, 1, 1, 2, 1, 3, 1, 4, 0, 5, 0 ), agents( nova ) );
	}

	@Test
	void colourByValueSizingPopulationAndRestart() throws Exception {
		// Colour by value from port 0 (i + 3.6), node sizing from port 3 (25i), population mode
		// and two columns.
		Nova nova = start( "agent_color_assigned=true;nodesizing=true;population_mode=true;cols=2", "--in", "0=i + 3.6", "--in", "3=25 * i" );
		List<String> lines = Launch.run( nova );
		assertEquals( true, lines.get( 0 ).startsWith( "t=0.0 AgentColorOut={0=3.6, 1=4.6, 2=5.6}" ) );
		// Node 5's size input is 125 and its scale is 2.0.
		assertEquals( 2.0, nodes( nova ).get( 5 ).scale );
		// With two columns, node 2 is placed at row 1, column 0.
		assertEquals( List.of( 1, 0 ), List.of( nodes( nova ).get( 2 ).getGridRow(), nodes( nova ).get( 2 ).getGridCol() ) );
		nova.act( "Reset", System.out );
		// After Reset, output kind 6 for node 1 is its step-0 value, 20*1 + 0.
		assertEquals( 20.0, ((NetAgentViewer)nova.item).getOutput( 0, 6, key( 1 ) ) );
	}

	@Test
	void colourByValueUsesTheSavedPalette() throws Exception {
		// agent_vals pairs the values 7 down to 0 with the eight listed RGB colours in order. At
		// step 1 agent 1, with colour value 1, stands on node 5, so that node's centre paints
		// 255,255,0.
		Nova nova = start( "agent_color_assigned=true;agent_vals=7 6 5 4 3 2 1 0;agent_colors=0,255,0 255,0,0 0,0,0 0,255,255 255,0,255 0,0,255 255,255,0 255,255,255", "--in", "0=i" );
		Launch.run( nova );
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage( 60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB );
		nodes( nova ).get( 5 ).paintComponent( image.getGraphics() );
		assertEquals( java.awt.Color.yellow, new java.awt.Color( image.getRGB( 30, 30 ) ) );
	}

	@Test
	void interactiveAgentsComeBackOnAPartLastRowWithColourByValue() throws Exception {
		Path file = dir.resolve( "nav.state" );
		Files.write( file, List.of( "constant=true", "agent_color_assigned=true", "avalue=0 2 3 10 1 4 5 10" ) );
		Nova nova = Launch.start( "NetAgentViewer", "--steps", "0", "--state", file.toString(), "--net", "1=0>1@1,1>2@1,2>3@1,3>4@1", "--in", "1=10 * i",
			"--agents", "4=3", "--in", "4=i", "--in", "0=i + 3.6" );
		// avalue restores agents 0 and 1 on nodes 2 and 4 with colour values 3 and 5 in place of
		// their inputs, while agent 2 keeps its input 5.6.
		assertEquals( "t=0.0 AgentColorOut={0=3.0, 1=5.0, 2=5.6} NodeColorOut={0=0.0, 1=10.0, 2=20.0, 3=30.0, 4=40.0} AgentSizeOut={} AgentDataOut=[0@2:3.0/3.0, 1@4:5.0/5.0]",
			Launch.run( nova ).get( 0 ) );
		assertEquals( List.of( 1.0, 1.0 ), List.of( nodes( nova ).get( 0 ).scale, nodes( nova ).get( 1 ).scale ) );
	}

	/**
	 * Builds a context whose key picks the node or agent an output is read for.
	 */
	private static nova.common.ValueContext key( Object k ) {
		nova.common.ValueContext ctx = new nova.common.ValueContext();
		ctx.setKey( k );
		return ctx;
	}

	@Test
	void hoveringANodeThatLinksToItselfDrawsNoLabel() throws Exception {
		Nova nova = Launch.start( "NetAgentViewer", "--steps", "0", "--net", "1=0>0@0.3,0>1@0.5", "--in", "1=i * 20" );
		Launch.run( nova );
		// Node 0 links to itself; NetViewerTest.hoverAndPaint hovers its centre and paints the
		// main panel.
		NetViewerTest.hoverAndPaint( nova.item.hostView(), Launch.find( nova.item.hostView(), NetAgentViewer$MainPanel.class ).get( 0 ), nodes( nova ).get( 0 ).getCenter() );
	}

	@Test
	void aRightClickHandsTheNodeToTheViewUpdater() throws Exception {
		Nova nova = start( null );
		NetAgentViewer$NodePanel panel = nodes( nova ).get( 4 );
		// A right click on node 4's panel prints the node to standard output.
		assertEquals( "view updater: [4]", Launch.printed( () -> panel.dispatchEvent( new MouseEvent( panel, MouseEvent.MOUSE_CLICKED, 0, 0, 30, 30, 1, false, MouseEvent.BUTTON3 ) ) ) );
	}

	@Test
	void interactiveValuesAndAgentsAreOutputsAndSurviveARestore() throws Exception {
		Nova nova = start( "constant=true" );
		Launch.run( nova );
		NetAgentViewer v = (NetAgentViewer)nova.item;
		// saved the same way under a decimal comma
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault( java.util.Locale.GERMANY );
		try {
			// Sets node 2's interactive value to 33.
			v.updateValueAt( 33, 2 );
		} finally {
			java.util.Locale.setDefault( locale );
		}
		// updateSpotter(1, 3, 1.0, 10) gives agent 1 the 10 that output kind 7 reports for it.
		v.updateSpotter( 1, 3, 1.0, 10 );
		// the agent's colour value sizes no node
		assertEquals( 1.0, nodes( nova ).get( 1 ).scale );
		// Kind 6 reads node values: node 1 keeps its run value 21 and node 2 has the 33 set above.
		assertEquals( List.of( 21.0, 33.0 ), List.of( v.getOutput( 1, 6, key( 1 ) ), v.getOutput( 1, 6, key( 2 ) ) ) );
		assertEquals( 10.0, v.getOutput( 1, 7, key( 1 ) ) );
		nova.save();
		// A restart through start with a null state reads the saved state file, and the node
		// values come back.
		NetAgentViewer again = (NetAgentViewer)start( null ).item;
		assertEquals( List.of( 21.0, 33.0 ), List.of( again.getOutput( 0, 6, key( 1 ) ), again.getOutput( 0, 6, key( 2 ) ) ) );
		// Kind 8 with a null key gives the agent records as an array.
		assertEquals( "[1@5:2.0/2.0, 2@2:3.0/3.0]", java.util.Arrays.toString( (Object[])again.getOutput( 0, 8, key( null ) ) ) );
	}
}
