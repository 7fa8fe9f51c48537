/*
 * On a first run, the menu shows English strings. Record 4 is 0, records 10 to 12 are true, and
 * records 15 to 18 are 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void reachesTheMenuWithStringsAndFirstRunRecords () throws Exception {
		BombermanCanvas canvas = Game.start();
		assertEquals( "Start", canvas.strings.getString( "game.start" ) );
		assertEquals( "How to play", BombermanCanvas.helpText[0] );
		assertFalse( canvas.storage.readBoolean( 1 ) );
		assertEquals( 0, Game.record( 4 ) );
		assertTrue( canvas.storage.readBoolean( 10 ) );
		assertTrue( canvas.storage.readBoolean( 11 ) );
		assertTrue( canvas.storage.readBoolean( 12 ) );
		for (int id = 15; id <= 18; id++)
			assertEquals( 0, Game.record( id ) );

		// no strings for an unknown language: main falls back to text.txt
		try {
			// A resource that does not exist makes the constructor throw IOException.
			new LocaleStrings( main.instance, "text__xx.txt" );
			fail();
		} catch (java.io.IOException expected) {
		}
	}
}
