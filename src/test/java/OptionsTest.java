/*
 * The second menu row opens the options (state 1). Each 5 flips the current row: sound, vibration
 * and lights go off, and hard mode goes on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void eachRowTogglesAndTheLastSaves () throws Exception {
		BombermanCanvas canvas = Game.start();
		Game.press( Canvas.KEY_NUM8 );
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 1 );
		String[] settings = { "soundOn", "vibraOn", "lightsOn" };
		for (int i = 0; i < 3; i++) {
			Game.press( Canvas.KEY_NUM5 );
			assertEquals( Boolean.FALSE, Game.get( settings[i] ) );
			Game.press( Game.DOWN );
		}
		Game.press( Canvas.KEY_NUM5 );
		assertEquals( 1, Game.get( "hardMode" ) );
		Game.press( Game.DOWN );
		// The fifth row saves and returns to the menu. This writes records 10 to 12 and record 8.
		assertEquals( 4, canvas.optionIndex );
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 0 );
		for (int id = 10; id <= 12; id++)
			assertFalse( canvas.storage.readBoolean( id ) );
		// hard mode has its own record; record 18 keeps the powerups that Continue reads
		assertEquals( 1, Game.record( 8 ) );
		assertEquals( 0, Game.record( 18 ) );
	}
}
