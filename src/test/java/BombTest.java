import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BombTest {

	@Test
	public void aBurstBurnsBlocksKillsEnemiesAndThePlayer () throws Exception {
		BombermanCanvas canvas = Game.newGame();
		Game.set( "itemType", 0 );
		Game.set( "doorX", 11 );
		Game.set( "doorY", 9 );
		Game.setCell( 2, 1, 64 );
		Game.setCell( 1, 3, 0 );
		Game.setCell( 1, 4, 64 );
		int[] grid = (int[]) Game.get( "grid" );
		Vector bombs = (Vector) Game.get( "bombs" );

		// drop a bomb at (1,1) and step down out of its reach, to (1,3)
		Game.press( Canvas.KEY_NUM5 );
		assertEquals( 1, bombs.size() );
		Game.hold( Canvas.KEY_NUM8, 150 );
		// Cells are 10 pixels, so row 3 is y 30; the block set at (1,4) stops the walk there.
		assertEquals( 30, Game.get( "playerY" ) );
		// one bomb at a time: the bomb count is 1
		Game.press( Canvas.KEY_NUM5 );
		assertEquals( 1, bombs.size() );
		long end = System.currentTimeMillis() + 5000;
		// Cell (2,1) is grid index 1*13+2; burning lifts it above 64, then it drops to 0.
		while (grid[1 * 13 + 2] == 64 && System.currentTimeMillis() < end)
			Thread.sleep( 5 );
		assertTrue( grid[1 * 13 + 2] > 64 );
		while (grid[1 * 13 + 2] != 0 && System.currentTimeMillis() < end)
			Thread.sleep( 5 );
		assertEquals( 0, grid[1 * 13 + 2] );
		// State 3 is play: the player outlived the blast.
		assertEquals( 3, canvas.state );

		// enemies held still at (1,2) and (2,3), then a bomb the player stays on: the second kill
		// of the blast scores double
		Game.setCell( 2, 3, 0 );
		int[] enemyState = (int[]) Game.get( "enemyState" );
		for (int i = 0; i < 2; i++) {
			((int[]) Game.get( "enemyX" ))[i] = 10 + 10 * i;
			((int[]) Game.get( "enemyY" ))[i] = 20 + 10 * i;
			((int[]) Game.get( "enemyTimer" ))[i] = 1000;
			enemyState[i] = 1;
		}
		Game.press( Canvas.KEY_NUM5 );
		// The player stays on the bomb, so play goes to state 8.
		Game.waitFor( 8 );
		assertEquals( 8, enemyState[0] );
		assertEquals( 8, enemyState[1] );
		assertEquals( 100 + 200, canvas.score );
	}
}
