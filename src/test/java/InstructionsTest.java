/*
 * Opens help from the third menu row. Each Down or Up press scrolls it by one line, and 5 closes
 * it back to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InstructionsTest {

	@Test
	public void helpScrollsAndCloses () throws Exception {
		BombermanCanvas canvas = Game.start();
		Game.press( Canvas.KEY_NUM8 );
		Game.press( Canvas.KEY_NUM8 );
		Game.press( Game.FIRE );
		assertTrue( canvas.helpOpen );
		Game.press( Game.DOWN );
		Game.press( Game.DOWN );
		assertEquals( 2, BombermanCanvas.helpScroll );
		Game.press( Game.UP );
		assertEquals( 1, BombermanCanvas.helpScroll );
		Game.press( Canvas.KEY_NUM5 );
		assertFalse( canvas.helpOpen );
		// Checked again a few frames later: help is still closed and the menu state is unchanged.
		Thread.sleep( 100 );
		assertEquals( 0, canvas.state );
		assertFalse( canvas.helpOpen );
	}
}
