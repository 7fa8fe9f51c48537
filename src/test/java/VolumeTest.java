/*
 * 9 raises the tunes' gain by 20 and 7 lowers it by 20, checked on the first and seventh sound. So
 * 50 becomes 70, then 30 after two presses of 7.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class VolumeTest {

	@Test
	public void nineRaisesAndSevenLowersTheTunes () throws Exception {
		Game.newGame();
		Sound[] sounds = (Sound[]) Game.get( "sounds" );
		assertEquals( 50, sounds[0].getGain() );
		Game.press( Canvas.KEY_NUM9 );
		assertEquals( 70, sounds[0].getGain() );
		assertEquals( 70, sounds[6].getGain() );
		Game.press( Canvas.KEY_NUM7 );
		Game.press( Canvas.KEY_NUM7 );
		assertEquals( 30, sounds[0].getGain() );
	}
}
