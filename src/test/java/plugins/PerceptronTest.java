/*
 * Runs the Perceptron plug-in with weights, a bias and inputs given as JavaScript literals, then
 * compares the Rout line: the input activations first, then each layer's outputs. One test covers
 * a single layer with sign units and then a user activation function read from state; the other
 * covers two layers with tanh.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nova.Nova;

class PerceptronTest {
	@TempDir
	Path dir;

	private static final String W = "0=[[[0.1, 0.5, -0.5, 0.25], [-0.2, 1.0, 0.0, 0.0], [0.0, -1.0, 0.5, 0.5]]]";

	@Test
	void signUnitsThenTheUsersActivationFunction() throws Exception {
		// With --steps 0 there is one line, at t=0; its first list repeats input port 2, and the
		// second holds only 1 or -1 for each of the three units.
		Nova nova = Launch.start( "Perceptron", "--steps", "0", "--in", W, "--in", "1=[2.0]", "--in", "2=[0.5, -0.25, 0.5]" );
		assertEquals( List.of( "t=0.0 Rout=[[0.5, -0.25, 0.5], [1.0, 1.0, -1.0]]" ), Launch.run( nova ) );
		// The view is painted offscreen at a fixed 244 by 284 with no assertion, so this only
		// checks that drawing completes.
		BufferedImage image = new BufferedImage( 244, 284, BufferedImage.TYPE_INT_RGB );
		nova.item.hostView().setSize( 244, 284 );
		nova.item.hostView().paint( image.getGraphics() );
		Path state = dir.resolve( "p.state" );
		// With outputtanh on and a user function taking x and b, the second list holds graded
		// values instead of signs, while the input list is unchanged.
		Files.write( state, List.of( "outputtanh=true", "function=(function(x, b) { return x * b / 2 })" ) );
		assertEquals( "t=0.0 Rout=[[0.5, -0.25, 0.5], [0.6, 0.3, -0.375]]", Launch.run( "Perceptron", "--steps", "0", "--state", state.toString(),
			"--in", W, "--in", "1=[2.0]", "--in", "2=[0.5, -0.25, 0.5]" ).get( 0 ) );
		// with no weights there is no net, and the activations stay at zero
		assertEquals( "t=1.0 Rout=[[0.0, 0.0, 0.0], [0.0, 0.0, 0.0]]", Launch.run( "Perceptron", "--steps", "1", "--in", "2=[0.5, -0.25, 0.5]" ).get( 1 ) );
	}

	@Test
	void twoLayersWithTanh() throws Exception {
		Path state = dir.resolve( "p.state" );
		// Two layers of sizes 2 and 1, with tanh on both; the weights literal holds one array per
		// layer, the second a single unit of three weights.
		Files.write( state, List.of( "layercount=2", "layerdims=2,1", "hiddentanh=true", "outputtanh=true" ) );
		String line = Launch.run( "Perceptron", "--steps", "0", "--state", state.toString(), "--in",
			"0=[[[0.1, 0.5, -0.5, 0.25], [-0.2, 1.0, 0.0, 0.0]], [[0.0, 1.0, -1.0]]]", "--in", "1=[1.0, 3.0]", "--in", "2=[0.5, -0.25, 0.5]" ).get( 0 );
		// The regex cuts every number to three decimals (it truncates, not rounds), so the check
		// does not depend on the last digits of tanh.
		assertEquals( "t=0.0 Rout=[[0.5, -0.25, 0.5], [0.537, 0.291], [0.627]]",
			line.replaceAll( "(\\d\\.\\d{3})\\d*", "$1" ) );
	}
}
