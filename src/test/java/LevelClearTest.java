/*
 * Walking onto an uncovered door with every enemy gone shows the clear screen (state 6), then the
 * next intro (state 2).
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelClearTest {

	@Test
	public void theUncoveredDoorWithNoEnemyClearsTheLevel () throws Exception {
		BombermanCanvas canvas = Game.newGame();
		// the door, uncovered, below the player
		Game.set( "doorX", 1 );
		Game.set( "doorY", 2 );
		Game.setCell( 1, 2, 0 );
		Game.hold( Canvas.KEY_NUM8, 150 );
		Game.waitFor( 6 );
		// The bonus is the time left rounded down to tens, so 1234 gives 1230. It is read during
		// state 6.
		int bonus = canvas.timeLeft / 10 * 10;
		Game.waitFor( 2 );
		assertEquals( bonus, canvas.score );
		assertEquals( 1, Game.get( "level" ) );
		// Records 15 to 17 are written as 1. Record 18 stays 0, as no powerup was taken.
		assertEquals( 1, Game.record( 15 ) );
		assertEquals( 1, Game.record( 16 ) );
		assertEquals( 1, Game.record( 17 ) );
		assertEquals( 0, Game.record( 18 ) );
	}
}
