/*
 * 5 on the menu shows the level intro (state 2), then play (state 3). The time counts down, there
 * is no score yet, and the player has two lives.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void startShowsTheIntroThenPlayWithTheTimeRunning () throws Exception {
		BombermanCanvas canvas = Game.start();
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 2 );
		Game.waitFor( 3 );
		int time = canvas.timeLeft;
		Thread.sleep( 300 );
		assertTrue( canvas.timeLeft < time );
		assertEquals( 0, canvas.score );
		assertEquals( 2, Game.get( "lives" ) );
		// the first level's three enemies
		int[] enemyState = (int[]) Game.get( "enemyState" );
		assertArrayEquals( new int[] { 1, 1, 1, 0, 0, 0 }, enemyState );
	}
}
