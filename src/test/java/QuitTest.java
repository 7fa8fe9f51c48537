/*
 * Up from the first menu row, then 5, ends the MIDlet. MicroEmulator then stops reporting it as
 * current; this is polled for up to five seconds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	@Test
	public void menuQuitEndsTheMidlet () throws Exception {
		Game.start();
		assertSame( main.instance, MIDletBridge.getCurrentMIDlet() );
		Game.press( Game.UP );
		Game.press( Canvas.KEY_NUM5 );
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == main.instance && System.currentTimeMillis() < end)
			Thread.sleep( 20 );
		assertNotSame( main.instance, MIDletBridge.getCurrentMIDlet() );
	}
}
