import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in headless MicroEmulator, as the host does, and drives its canvas with key
 * presses; once per JVM, so each test class gets its own.
 */
public class Game {

	// the host's key codes for the game actions and the soft keys
	public static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6;

	public static BombermanCanvas canvas;

	public static BombermanCanvas start () throws Exception {
		// Loads the MIDlet class main with the system class loader, so the test sees the same
		// classes and statics the emulator runs.
		Headless.main( new String[] { "--usesystemclassloader", "main" } );
		long end = System.currentTimeMillis() + 20000;
		// The MIDlet starts on another thread; its canvas gets up to 20 seconds to appear.
		while (main.gameModel == null && System.currentTimeMillis() < end)
			Thread.sleep( 20 );
		canvas = main.gameModel;
		// State 0 is the menu.
		waitFor( 0 );
		return canvas;
	}

	/**
	 * From the menu, Start: the level intro, then play, with the enemies taken off the board, as
	 * one that walks into the player by chance would end the test's play.
	 */
	public static BombermanCanvas newGame () throws Exception {
		start();
		press( Canvas.KEY_NUM5 );
		// State 2 is the level intro, 3 is play.
		waitFor( 2 );
		waitFor( 3 );
		java.util.Arrays.fill( (int[]) get( "enemyState" ), 0 );
		// a few frames, so that the menu's key has left the key state
		Thread.sleep( 100 );
		return canvas;
	}

	public static void waitFor (int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// spins, as the level clear screen can last only a few milliseconds here
		while (canvas.state != state && System.currentTimeMillis() < end)
			Thread.yield();
		// After 20 seconds this fails, showing the state reached.
		assertEquals( state, canvas.state );
	}

	/** Holds a key for the given time, so that the frame loop sees it, then lets it go. */
	public static void hold (int keyCode, long ms) throws Exception {
		// Calls the canvas's key handlers directly, as the emulator's keyboard would.
		canvas.keyPressed( keyCode );
		Thread.sleep( ms );
		canvas.keyReleased( keyCode );
		// A pause after release, so that a following press reads as a new one.
		Thread.sleep( 60 );
	}

	public static void press (int keyCode) throws Exception {
		hold( keyCode, 150 );
	}

	/** Sets a cell of the level's grid, which play copies onto the board every frame. */
	public static void setCell (int x, int y, int value) throws Exception {
		((int[]) get( "grid" ))[y * 13 + x] = value;
	}

	/** Lets the time run out, which costs the player a life. */
	public static void loseLife () throws Exception {
		canvas.timeLeft = 0;
		waitFor( 8 );
	}

	public static int record (int id) throws Exception {
		return canvas.storage.readInt( id );
	}

	public static Object get (String name) throws Exception {
		return field( name ).get( canvas );
	}

	public static void set (String name, Object value) throws Exception {
		field( name ).set( canvas, value );
	}

	private static Field field (String name) throws Exception {
		// Private fields are read by reflection; a wrong name throws NoSuchFieldException.
		Field f = BombermanCanvas.class.getDeclaredField( name );
		f.setAccessible( true );
		return f;
	}
}
