/*
 * The player starts at (10,10) in pixels, against the top wall. Up and 2 leave it there, while 8
 * moves it down without sliding sideways.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MoveTest {

	@Test
	public void theWallStopsUpAndDownMoves () throws Exception {
		Game.newGame();
		assertEquals( 10, Game.get( "playerY" ) );
		Game.hold( Game.UP, 200 );
		Game.hold( Canvas.KEY_NUM2, 200 );
		assertEquals( 10, Game.get( "playerY" ) );
		assertEquals( 10, Game.get( "playerX" ) );
		Game.hold( Canvas.KEY_NUM8, 60 );
		assertTrue( (Integer) Game.get( "playerY" ) > 10 );
		assertEquals( 10, Game.get( "playerX" ) );
	}
}
