/*
 * Checks that Spy passes numbers and text on unchanged, shows the last value, 3.5, as 3.500,
 * stores the input expression as its SOURCE_KEY property and empties its text area on Reset.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import nova.Nova;

class SpyTest {

	@Test
	void showsAndPassesOnNumbersAndText() throws Exception {
		Nova nova = Launch.start( "Spy", "--steps", "2", "--in", "0=t == 1 ? 'a' + t : t + 1.5" );
		Spy spy = (Spy)nova.item;
		assertEquals( List.of( "t=0.0 Out=1.5", "t=1.0 Out=a1", "t=2.0 Out=3.5" ), Launch.run( nova ) );
		assertEquals( "3.500", spy.textArea.getText() );
		assertEquals( "t == 1 ? 'a' + t : t + 1.5", spy.getProperty( Spy.SOURCE_KEY ) );
		nova.act( "Reset", System.out );
		assertEquals( "", spy.textArea.getText() );
	}
}
