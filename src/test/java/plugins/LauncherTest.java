/*
 * Checks that the launcher refuses an unknown plug-in, an input port the plug-in lacks and an
 * unparsable expression at start, and a name it cannot resolve once a run evaluates it.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LauncherTest {

	@Test
	void wrongPluginPortOrExpressionIsRefused() {
		assertThrows( IllegalArgumentException.class, () -> Launch.start( "NoSuchPlugin" ) );
		assertThrows( IllegalArgumentException.class, () -> Launch.start( "Spy", "--in", "1=t" ) );
		assertThrows( RuntimeException.class, () -> Launch.start( "Spy", "--in", "0=(t" ) );
		assertThrows( RuntimeException.class, () -> Launch.run( "Spy", "--in", "0=nothing" ) );
	}
}
