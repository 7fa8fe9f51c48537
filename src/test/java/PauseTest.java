/*
 * Play is paused by the left soft key, or by another screen taking the display.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PauseTest {

	/**
	 * Reads one ARGB pixel: a 1x1 area with a scan length of 1 fills a single int.
	 */
	private static int pixel (Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB( rgb, 0, 1, x, y, 1, 1 );
		return rgb[0];
	}

	@Test
	public void softKeyOrHidingPausesAndTheMenuResumesOrLeaves () throws Exception {
		BombermanCanvas canvas = Game.newGame();
		canvas.score = 500;
		Game.press( Game.SOFT_LEFT );
		Game.waitFor( 4 );
		// Pausing saves the score as record 4.
		assertEquals( 500, Game.record( 4 ) );
		// the pause menu covers the wall left of the board
		Image backdrop = ((Image[]) Game.get( "images" ))[1];
		int y = canvas.getHeight() / 2 - 10;
		assertTrue( pixel( KeyCommandCanvas.buffer, 5, y ) != pixel( backdrop, 5, y ) );
		// 5 on the first row resumes play. The redraw brings back the backdrop's wall pixel.
		Game.press( Canvas.KEY_NUM5 );
		Game.waitFor( 3 );
		assertEquals( pixel( backdrop, 5, y ), pixel( KeyCommandCanvas.buffer, 5, y ) );

		// Showing a Form hides the canvas, which pauses play. Down then fire on the pause menu
		// leaves to the main menu.
		main.display.setCurrent( new Form( "call" ) );
		Game.waitFor( 4 );
		main.display.setCurrent( canvas );
		Game.press( Game.DOWN );
		Game.press( Game.FIRE );
		Game.waitFor( 0 );
	}
}
