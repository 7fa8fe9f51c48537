import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemsTest {

	/** Uncovers an item of the given kind at the cell (x,y). */
	private static void show (int kind, int x, int y) throws Exception {
		Game.set( "itemX", x );
		Game.set( "itemY", y );
		Game.set( "itemType", kind );
		Game.set( "itemTaken", 0 );
		Game.setCell( x, y, 0 );
	}

	/** Uncovers an item of the given kind below the player at (1,1), and walks onto it. */
	private static void take (int kind) throws Exception {
		show( kind, 1, 2 );
		// Lets play copy the changed cell onto the board before the walk.
		Thread.sleep( 100 );
		Game.hold( Canvas.KEY_NUM8, 150 );
		// Time for the walk to end and the item to be taken.
		Thread.sleep( 600 );
		// Row 2 is y 20.
		assertEquals( 20, Game.get( "playerY" ) );
		assertEquals( 0, ((int[]) Game.get( "grid" ))[2 * 13 + 1] );
	}

	private static void backUp () throws Exception {
		Game.hold( Canvas.KEY_NUM2, 150 );
		assertEquals( 10, Game.get( "playerY" ) );
	}

	@Test
	public void eachItemGivesItsPower () throws Exception {
		Game.newGame();
		take( 1 );
		assertEquals( 2, Game.get( "bombPower" ) );
		backUp();
		take( 2 );
		assertEquals( 2, Game.get( "maxBombs" ) );
		backUp();
		Game.set( "maxBombs", 6 );
		take( 2 );
		// Max bombs does not go past 6.
		assertEquals( 6, Game.get( "maxBombs" ) );
		backUp();
		take( 4 );
		// Item 4 adds a life: 2 becomes 3.
		assertEquals( 3, Game.get( "lives" ) );
		backUp();
		// remote bombs A at (1,2), C at (1,1) and B at (3,1) wait for * or #, which sets off the
		// oldest; A's blast sets off C and destroys a shown item at (1,3), but reaches no further
		take( 3 );
		Game.set( "bombPower", 1 );
		Vector bombs = (Vector) Game.get( "bombs" );
		Game.press( Canvas.KEY_NUM5 );
		backUp();
		Game.press( Canvas.KEY_NUM5 );
		Game.setCell( 3, 1, 0 );
		// A soft block at (4,1) stops the walk at (3,1).
		Game.setCell( 4, 1, 64 );
		Game.hold( Canvas.KEY_NUM6, 300 );
		assertEquals( 30, Game.get( "playerX" ) );
		Game.press( Canvas.KEY_NUM5 );
		Blast a = (Blast) bombs.elementAt( 0 ), c = (Blast) bombs.elementAt( 1 ), b = (Blast) bombs.elementAt( 2 );
		// The item at (1,3) lies one cell below A, within power 1.
		show( 1, 1, 3 );
		Thread.sleep( 1000 );
		// Remote bombs outlast their fuse.
		assertFalse( a.exploding || b.exploding || c.exploding );
		Game.press( Canvas.KEY_STAR );
		Thread.sleep( 100 );
		// * set off A, the oldest; its blast reached C at (1,1).
		assertTrue( a.exploding && c.exploding );
		// B at (3,1) is two cells from C, out of power 1's reach.
		assertFalse( b.exploding );
		Thread.sleep( 300 );
		// Type 0: A's blast burnt the shown item.
		assertEquals( 0, Game.get( "itemType" ) );
		assertEquals( 0, ((int[]) Game.get( "grid" ))[3 * 13 + 1] );
		// Back to (1,1), two cells from B, out of its reach.
		Game.hold( Canvas.KEY_NUM4, 300 );
		assertEquals( 10, Game.get( "playerX" ) );
		Game.press( Canvas.KEY_POUND );
		assertTrue( b.exploding );
		Thread.sleep( 300 );
		// Still state 3: the player lived.
		assertEquals( 3, Game.canvas.state );

		take( 5 );
		// Item 5 sets bit 2 of powerups.
		assertEquals( 2, (Integer) Game.get( "powerups" ) & 2 );
		backUp();

		// block-pass: the player walks into a soft block
		take( 6 );
		Game.setCell( 1, 3, 64 );
		Game.hold( Canvas.KEY_NUM8, 100 );
		assertTrue( (Integer) Game.get( "playerY" ) > 20 );
	}
}
