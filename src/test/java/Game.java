import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in headless MicroEmulator, as the host does, and drives its canvas with key
 * presses; once per JVM, so each test class gets its own.
 */
public class Game {

	public static BombermanCanvas canvas;

	public static BombermanCanvas start () throws Exception {
		Headless.main( new String[] { "--usesystemclassloader", "main" } );
		long end = System.currentTimeMillis() + 20000;
		while (main.gameModel == null && System.currentTimeMillis() < end)
			Thread.sleep( 20 );
		canvas = main.gameModel;
		waitFor( 0 );
		return canvas;
	}

	public static void waitFor (int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (canvas.state != state && System.currentTimeMillis() < end)
			Thread.sleep( 10 );
		assertEquals( state, canvas.state );
	}

	/** Holds a key for the given time, so that the frame loop sees it, then lets it go. */
	public static void hold (int keyCode, long ms) throws Exception {
		canvas.keyPressed( keyCode );
		Thread.sleep( ms );
		canvas.keyReleased( keyCode );
		Thread.sleep( 60 );
	}

	public static void press (int keyCode) throws Exception {
		hold( keyCode, 80 );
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
		Field f = BombermanCanvas.class.getDeclaredField( name );
		f.setAccessible( true );
		return f;
	}
}
