/*
 * Runs the clock out with a life to spare, then twice with none.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LivesTest {

	@Test
	public void deathsCostLivesUntilGameOver () throws Exception {
		BombermanCanvas canvas = Game.newGame();
		Game.loseLife();
		Game.waitFor( 2 );
		assertEquals( 1, Game.get( "lives" ) );
		// The lost life restarts play with a fresh time of about 2000.
		Game.waitFor( 3 );
		assertEquals( 2000, canvas.timeLeft, 100 );

		Game.set( "lives", 0 );
		Game.set( "level", 2 );
		canvas.score = 1200;
		Game.loseLife();
		Game.waitFor( 10 );
		// Game over saves the score as record 4 and the level as record 17.
		assertEquals( 1200, Game.record( 4 ) );
		assertEquals( 2, Game.record( 17 ) );

		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 2 );
		assertEquals( 2, Game.get( "lives" ) );
		assertEquals( 0, canvas.score );
		Game.waitFor( 3 );
		Game.set( "lives", 0 );
		canvas.score = 1500;
		Game.loseLife();
		Game.waitFor( 10 );
		// 8 then 5 returns to the menu and keeps the high score.
		Game.press( Canvas.KEY_NUM8 );
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 0 );
		assertEquals( 1500, canvas.highScore );
		assertEquals( 1500, Game.record( 4 ) );
	}
}
