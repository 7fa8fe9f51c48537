/*
 * Checks that Continue restarts play at the saved level, with the bomb power, bomb count and
 * powerups read back from records 15, 16 and 18. Record 17 is emptied once that level is back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueRestoresTheSavedLevelAndPowers () throws Exception {
		BombermanCanvas canvas = Game.newGame();
		// as a level clear leaves them
		canvas.storage.writeInt( 15, 2 );
		canvas.storage.writeInt( 16, 3 );
		canvas.storage.writeInt( 18, 1 );
		Game.set( "level", 4 );
		Game.set( "lives", 0 );
		// With no lives left, running out of time ends the game on the game over screen (state
		// 10).
		Game.loseLife();
		Game.waitFor( 10 );
		// Down then 5 leads back to the menu with level 4 kept as savedLevel. From there, 5 starts
		// play at that level.
		Game.press( Game.DOWN );
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 0 );
		Thread.sleep( 100 );
		assertEquals( 4, canvas.savedLevel );
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 2 );
		assertEquals( 4, Game.get( "level" ) );
		assertEquals( 2, Game.get( "bombPower" ) );
		assertEquals( 3, Game.get( "maxBombs" ) );
		assertEquals( 1, Game.get( "powerups" ) );
		assertEquals( 0, Game.record( 17 ) );
	}
}
