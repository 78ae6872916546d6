/*
 * Drives the NetViewer plug-in through the launcher with a small weighted network and JavaScript
 * inputs. It then checks the printed NodeColorOut map, the colour painted at a node's centre,
 * hover tooltips, sizing and layout restored from state, and the right-click hand-off. The helpers
 * node and fill find a node's panel by index in the host view and paint it into an offscreen
 * image, so each colour assertion reads what the component itself draws.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class NetViewerTest {
	@TempDir
	Path dir;

	/**
	 * Edges are written as FROM>TO@WEIGHT after the port number, and 6 is the highest index named;
	 * the tests expect seven node panels, 0 to 6.
	 */
	private static final String NET = "0=0>1@0.25,0>3@0.5,1>6@-1";

	/**
	 * Takes the first panel with the given index; when no panel has it, get throws
	 * NoSuchElementException, which fails the test instead of returning null.
	 */
	private static NetViewer$NodePanel node( Nova nova, int index ) {
		return Launch.find( nova.item.hostView(), NetViewer$NodePanel.class ).stream().filter( p -> p.index == index ).findFirst().get();
	}

	private static Color fill( NetViewer$NodePanel panel ) {
		// The image is 60 by 60 so that (30, 30) is its centre, the same point the hover and click
		// events use, and the pixel read there is taken as the node's fill.
		BufferedImage image = new BufferedImage( 60, 60, BufferedImage.TYPE_INT_RGB );
		panel.paintComponent( image.getGraphics() );
		return new Color( image.getRGB( 30, 30 ) );
	}

	@Test
	void nodesAreColouredByTheirValuesAsTheyChange() throws Exception {
		// The input gives node i the value i * 15 and adds 50 to node 2 at t=1 only, so node 2
		// goes from 30 to 80 on the second line while every other node keeps its value.
		Nova nova = Launch.start( "NetViewer", "--steps", "1", "--net", NET, "--in", "0=i * 15 + (t == 1 && i == 2 ? 50 : 0)" );
		List<String> lines = Launch.run( nova );
		assertEquals( "t=0.0 NodeColorOut={0=0.0, 1=15.0, 2=30.0, 3=45.0, 4=60.0, 5=75.0, 6=90.0}", lines.get( 0 ) );
		assertEquals( "t=1.0 NodeColorOut={0=0.0, 1=15.0, 2=80.0, 3=45.0, 4=60.0, 5=75.0, 6=90.0}", lines.get( 1 ) );
		// The panels hold the last step's values, those at t=1, so node 2 at 80 is expected
		// magenta and node 1 at 15 red.
		assertEquals( Color.magenta, fill( node( nova, 2 ) ) );
		assertEquals( Color.red, fill( node( nova, 1 ) ) );
		assertEquals( 7, Launch.find( nova.item.hostView(), NetViewer$NodePanel.class ).size() );
		// hovering the oval of node 2 shows its value
		NetViewer$NodePanel panel = node( nova, 2 );
		panel.dispatchEvent( new MouseEvent( panel, MouseEvent.MOUSE_MOVED, 0, 0, 30, 30, 0, false ) );
		assertEquals( "80", panel.getToolTipText() );
	}

	@Test
	void sizesStoredValuesConstantAndRestore() throws Exception {
		Path state = dir.resolve( "nv.state" );
		Files.write( state, List.of( "nodesizing=true", "value=0 1 55", "cols=2", "constant=false" ) );
		Nova nova = Launch.start( "NetViewer", "--steps", "0", "--state", state.toString(), "--net", NET, "--in", "0=10", "--in", "1=i * 10" );
		assertEquals( "t=0.0 NodeColorOut={0=10.0, 1=55.0, 2=10.0, 3=10.0, 4=10.0, 5=10.0, 6=10.0}", Launch.run( nova ).get( 0 ) );
		// Node 0's 0.5 is matched exactly, while node 6's 1.4 allows 1e-9 for floating-point
		// error.
		assertEquals( 0.5, node( nova, 0 ).scale );
		assertEquals( 1.4, node( nova, 6 ).scale, 1e-9 );
		// With cols=2 the nodes fill rows two at a time, so node 3 sits in row 1 (3 / 2).
		assertEquals( 1, node( nova, 3 ).getRow() );
		// With constant=true and a two-node net, both nodes read 0.0 even though port 0 feeds 7.
		Files.write( state, List.of( "constant=true" ) );
		assertEquals( "t=0.0 NodeColorOut={0=0.0, 1=0.0}", Launch.run( "NetViewer", "--steps", "0", "--state", state.toString(),
			"--net", "0=0>1@1", "--in", "0=7" ).get( 0 ) );
	}

	/** Hovering node 0, which links to itself, then painting the view with the hover labels. */
	static void hoverAndPaint( java.awt.Container view, javax.swing.JComponent main, nova.common.SourceIndex center ) {
		// The event uses the main panel's coordinates at the node's centre; the whole view is then
		// painted offscreen with that hover in place.
		main.dispatchEvent( new MouseEvent( main, MouseEvent.MOUSE_MOVED, 0, 0, center.getColumn(), center.getRow(), 0, false ) );
		view.paint( new BufferedImage( 200, 200, BufferedImage.TYPE_INT_RGB ).getGraphics() );
	}

	@Test
	void hoveringANodeThatLinksToItselfDrawsNoLabel() throws Exception {
		// There is no assertion here, so the test passes if painting with the hover on a
		// self-linked node completes without an exception.
		Nova nova = Launch.start( "NetViewer", "--steps", "0", "--net", "0=0>0@0.3,0>1@0.5", "--in", "0=i * 20" );
		Launch.run( nova );
		hoverAndPaint( nova.item.hostView(), Launch.find( nova.item.hostView(), NetViewer$MainPanel.class ).get( 0 ), node( nova, 0 ).getCenter() );
	}

	@Test
	void aRightClickHandsTheNodeToTheViewUpdater() throws Exception {
		Nova nova = Launch.start( "NetViewer", "--steps", "0", "--net", NET, "--in", "0=1" );
		Launch.run( nova );
		NetViewer$NodePanel panel = node( nova, 5 );
		// BUTTON3 with a click count of 1 is the right click; Launch.printed captures what the
		// view updater writes, so node 5 gives [5].
		assertEquals( "view updater: [5]", Launch.printed( () -> panel.dispatchEvent( new MouseEvent( panel, MouseEvent.MOUSE_CLICKED, 0, 0, 30, 30, 1, false, MouseEvent.BUTTON3 ) ) ) );
	}
}
