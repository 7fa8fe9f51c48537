/*
 * Full-screen canvas base class that turns raw MIDP key callbacks into a bit mask of held keys and
 * into calls to onKeyEvent, and maps the soft keys with raw codes -6 and -7 onto left and right
 * Command objects passed to a CommandListener. keyPressed and keyReleased first update per-slot
 * press counts through mapKey, then call dispatchKey, which sets or clears a flag bit and fires
 * onKeyEvent for subclasses to override. Drawing goes through one static off-screen Image shared
 * by all instances: subclasses draw into getBufferGraphics() and paint only copies that image to
 * the screen. A game loop can poll held keys with consumeFlags, which also ends pending soft-key
 * presses.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class KeyCommandCanvas extends FullCanvas {

	// number of key counter slots
	public static final int KEY_NCOUNT = 20;
	// key defines
	public static final int KEY_0 = 0;
	public static final int KEY_1 = 1;
	public static final int KEY_2 = 2;
	public static final int KEY_3 = 3;
	public static final int KEY_4 = 4;
	public static final int KEY_5 = 5;
	public static final int KEY_6 = 6;
	public static final int KEY_7 = 7;
	public static final int KEY_8 = 8;
	public static final int KEY_9 = 9;

	public static final int KEY_STAR = 10;
	public static final int KEY_HASH = 11;

	/**
	 * Arrow, fire and soft-key ids start at 16, the same bit positions their FLAG_ constants use.
	 */
	public static final int KEY_LEFT_MIDP = 16;
	public static final int KEY_UP_MIDP = 17;
	public static final int KEY_RIGHT_MIDP = 18;
	public static final int KEY_DOWN_MIDP = 19;
	public static final int KEY_FIRE = 20;

	/**
	 * These ids are internal; keyPressed replaces the raw codes -6 and -7 with them before
	 * dispatching.
	 */
	public static final int KEY_LEFT_COMMAND = 21;
	public static final int KEY_RIGHT_COMMAND = 22;

	// key event types
	public static final int KEY_EVENT_PRESSED = 0;
	public static final int KEY_EVENT_RELEASED = 1;

	// flags defines
	public static final int FLAG_KEY_0 = 0x00000001;
	/**
	 * Each flag is 1 shifted left by the matching key id, e.g. KEY_HASH 11 gives 0x800 and
	 * KEY_FIRE 20 gives 0x100000, so (flags & (1 << id)) != 0 tests a key.
	 */
	public static final int FLAG_KEY_1 = 0x00000002;
	public static final int FLAG_KEY_2 = 0x00000004;
	public static final int FLAG_KEY_3 = 0x00000008;
	public static final int FLAG_KEY_4 = 0x00000010;
	public static final int FLAG_KEY_5 = 0x00000020;
	public static final int FLAG_KEY_6 = 0x00000040;
	public static final int FLAG_KEY_7 = 0x00000080;
	public static final int FLAG_KEY_8 = 0x00000100;
	public static final int FLAG_KEY_9 = 0x00000200;
	public static final int FLAG_KEY_STAR = 0x00000400;
	public static final int FLAG_KEY_HASH = 0x00000800;
	public static final int FLAG_KEY_LEFT_MIDP = 0x00010000;
	public static final int FLAG_KEY_UP_MIDP = 0x00020000;
	public static final int FLAG_KEY_RIGHT_MIDP = 0x00040000;
	public static final int FLAG_KEY_DOWN_MIDP = 0x00080000;
	public static final int FLAG_KEY_FIRE = 0x00100000;
	public static final int FLAG_KEY_LEFT_COMMAND = 0x00200000;
	public static final int FLAG_KEY_RIGHT_COMMAND = 0x00400000;

	// graphics defines
	public static Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	public static int defaultAnchor = Graphics.LEFT| Graphics.TOP;
	/**
	 * rgb packs channels as 0xRRGGBB, so the background has the same value as black.
	 */
	public static int backgroundColor = KeyCommandCanvas.rgb( 0, 0, 0 );
	public static int white = KeyCommandCanvas.rgb( 0xff, 0xff, 0xff );
	public static int black = KeyCommandCanvas.rgb( 0, 0, 0 );
	public static int foregroundColor = KeyCommandCanvas.white;
	public static int repeatDelay = 5000;

	public static boolean ready = false;
	public static int anchor = KeyCommandCanvas.defaultAnchor;

	/**
	 * Commands bound to the soft keys; addCommand fills them by command type and dispatchKey hands
	 * them to the listener on press, even when one is null.
	 */
	public Command leftCommand = null;
	public Command rightCommand = null;
	/**
	 * Bit mask of currently held keys, one bit per key id as laid out by the FLAG_ constants.
	 */
	private int flags;
	private CommandListener commandListener = null;
	/**
	 * Set true on every keyPressed and keyReleased call and false after any arrow or fire
	 * dispatch; digit, star and hash onKeyEvent calls fire only while it is true.
	 */
	private boolean eventsEnabled = true;
	/**
	 * Press counts per mapKey slot: 1-5 for game actions, 6-17 for digits, star and hash, 18-19
	 * for the soft-key ids, and 0 for anything unmatched.
	 */
	private int keyCounts[] = new int[KeyCommandCanvas.KEY_NCOUNT];
	/**
	 * Guards paint against being entered again while it is copying the buffer.
	 */
	public boolean painting = false;
	/**
	 * Off-screen image shared by every instance and created once, at the size of the first canvas
	 * that needs it.
	 */
	public static Image buffer = null;
	private long timestamp = 0;
	private int currentPage = 1;
	private int selectedIndex = 0;
	private int cursorX = 5;
	private int cursorY = 5;

	// returns the current flags and releases pending left/right command presses
	public final int consumeFlags () {
		// The snapshot is taken before the soft-key bits are cleared, so a soft-key press shows up
		// in one returned value and then counts as released even if the key is still held.
		int ret = flags;
		// check for left/right command flags
		if ((flags & KeyCommandCanvas.FLAG_KEY_LEFT_COMMAND) != 0) {
			flags &= ~KeyCommandCanvas.FLAG_KEY_LEFT_COMMAND;
			onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_LEFT_COMMAND );
		}
		if ((flags & KeyCommandCanvas.FLAG_KEY_RIGHT_COMMAND) != 0) {
			flags &= ~KeyCommandCanvas.FLAG_KEY_RIGHT_COMMAND;
			onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_RIGHT_COMMAND );
		}
		return ret;
	}

	/**
	 * Forgets all held keys and counts; if a key is down, its next release drives its count to -1,
	 * which keyReleased clamps back to 0 while still dispatching the release.
	 */
	public final void reset () {

		for (int i = 0; i < keyCounts.length; ++i) {
			keyCounts[i] = 0;
		}
		flags = 0;
	}

	/**
	 * Creates the shared buffer only if no earlier instance did, so every canvas draws into an
	 * image sized for the first one.
	 */
	public KeyCommandCanvas () {

		if (KeyCommandCanvas.buffer == null) {
			KeyCommandCanvas.buffer = Image.createImage( this.getWidth(), this.getHeight() );
		}
		reset();
	}

	// drawing

	public final Graphics getBufferGraphics() {
		// Lazily creates the buffer the same way the constructor does; each call returns a new
		// Graphics with the shared font set, so clip, colour and translation do not carry over
		// between calls.
		if (KeyCommandCanvas.buffer == null) {
			KeyCommandCanvas.buffer = Image.createImage( this.getWidth(), this.getHeight() );
		}
		Graphics g = KeyCommandCanvas.buffer.getGraphics();
		g.setFont( KeyCommandCanvas.font );
		return g;
	}

	/**
	 * Copies the whole buffer at the origin; all drawing happens through getBufferGraphics, and
	 * the painting flag drops a nested call.
	 */
	public void paint (Graphics g) {

		if (painting)
			return;
		painting = true;
		g.drawImage( KeyCommandCanvas.buffer, 0, 0, Graphics.LEFT | Graphics.TOP );

		painting = false;
	}

	// key events

	public final void keyPressed (int keyCode) {

		// Each press turns numpad events back on before dispatch, so a digit pressed after an
		// arrow key still reaches onKeyEvent.
		eventsEnabled = true;
		// Each press counts in two slots, one by game action and one by key code; a key matching
		// neither mapping adds to slot 0 twice. Example: if the 5 key reports game action FIRE,
		// slots 5 and 11 each rise by one.
		keyCounts[mapKey( keyCode, true )]++;
		keyCounts[mapKey( keyCode, false )]++;
		// left command
		if (keyCode == -6) {
			// Counting above used the raw code; only the dispatched id is replaced, so soft keys
			// reach the soft-key cases of dispatchKey.
			keyCode = KeyCommandCanvas.KEY_LEFT_COMMAND;
		} // right command
		else if (keyCode == -7) {
			keyCode = KeyCommandCanvas.KEY_RIGHT_COMMAND;
		}
		dispatchKey( keyCode, true );
	}

	public final void keyReleased (int keyCode) {

		eventsEnabled = true;
		// A release is dispatched only when a slot falls to zero. Example: two keys both reporting
		// UP make slot 1 equal 2, so the first release leaves slot 1 at 1 and the game-action
		// check dispatches nothing. When both slots reach zero, dispatchKey runs twice with the
		// same code.
		int i = mapKey( keyCode, true );
		int j = mapKey( keyCode, false );
		keyCounts[i]--;
		keyCounts[j]--;
		if (keyCounts[i] <= 0) {
			dispatchKey( keyCode, false );
			// Clamping keeps a release without a matching press, e.g. after reset, from leaving a
			// negative count.
			keyCounts[i] = 0;
		}
		if (keyCounts[j] <= 0) {
			dispatchKey( keyCode, false );
			keyCounts[j] = 0;
		}
		// left command
		if (keyCode == -6) {
			// The dispatches above used the raw code, so the soft-key flag is cleared here through
			// its internal id.
			dispatchKey( KeyCommandCanvas.KEY_LEFT_COMMAND, false );
		} // right command
		else if (keyCode == -7) {
			dispatchKey( KeyCommandCanvas.KEY_RIGHT_COMMAND, false );
		}
	}

	/**
	 * Numpad codes are matched on the key code first; only other codes fall through to
	 * getGameAction. Any exception, including one from getGameAction, the listener or onKeyEvent,
	 * is caught and dropped.
	 */
	private void dispatchKey (int k, boolean on) {

		try {
			switch (k) {
			// left command
			case KeyCommandCanvas.KEY_LEFT_COMMAND:
				// Soft-key events ignore eventsEnabled, and the listener is called with
				// leftCommand even when it is null.
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_LEFT_COMMAND;
					onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_LEFT_COMMAND );
					if (commandListener != null)
						commandListener.commandAction( leftCommand, this );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_LEFT_COMMAND;
					onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_LEFT_COMMAND );
				}
				break;
			// right command
			case KeyCommandCanvas.KEY_RIGHT_COMMAND:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_RIGHT_COMMAND;
					onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_RIGHT_COMMAND );
					if (commandListener != null)
						commandListener.commandAction( rightCommand, this );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_RIGHT_COMMAND;
					onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_RIGHT_COMMAND );
				}
				break;
			// numpad key: 0
			case Canvas.KEY_NUM0:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_0;
					// While eventsEnabled is false the flag bit is still updated but no onKeyEvent
					// is fired.
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_0 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_0;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_0 );
				}

				break;
			// numpad key: 1
			case Canvas.KEY_NUM1:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_1;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_1 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_1;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_1 );
				}

				break;
			// numpad key: 2
			case Canvas.KEY_NUM2:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_2;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_2 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_2;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_2 );
				}

				break;
			// numpad key: 3
			case Canvas.KEY_NUM3:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_3;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_3 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_3;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_3 );
				}

				break;
			// numpad key: 4
			case Canvas.KEY_NUM4:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_4;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_4 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_4;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_4 );
				}

				break;
			// numpad key: 5
			case Canvas.KEY_NUM5:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_5;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_5 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_5;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_5 );
				}

				break;
			// numpad key: 6
			case Canvas.KEY_NUM6:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_6;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_6 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_6;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_6 );
				}

				break;
			// numpad key: 7
			case Canvas.KEY_NUM7:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_7;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_7 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_7;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_7 );
				}

				break;
			// numpad key: 8
			case Canvas.KEY_NUM8:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_8;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_8 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_8;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_8 );
				}

				break;
			// numpad key: 9
			case Canvas.KEY_NUM9:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_9;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_9 );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_9;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_9 );
				}

				break;
			// numpad key: *
			case Canvas.KEY_STAR:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_STAR;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_STAR );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_STAR;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_STAR );
				}

				break;
			// numpad key: #
			case Canvas.KEY_POUND:
				if (on) {
					flags |= KeyCommandCanvas.FLAG_KEY_HASH;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_HASH );
				} else {
					flags &= ~KeyCommandCanvas.FLAG_KEY_HASH;
					if (eventsEnabled)
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_HASH );
				}

				break;
			// other keys: handled as game actions
			default:
				// getGameAction returns 0 for a key with no action, which matches no case and
				// leaves flags unchanged.
				switch (this.getGameAction( k )) {
				// UP arrow key
				case Canvas.UP:
					if (on) {
						flags |= KeyCommandCanvas.FLAG_KEY_UP_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_UP_MIDP );
					} else {
						flags &= ~KeyCommandCanvas.FLAG_KEY_UP_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_UP_MIDP );
					}
					// From here, digit, star and hash events stay muted until the next keyPressed
					// or keyReleased call sets eventsEnabled again.
					eventsEnabled = false;
					break;
				// DOWN arrow key
				case Canvas.DOWN:
					if (on) {
						flags |= KeyCommandCanvas.FLAG_KEY_DOWN_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_DOWN_MIDP );
					} else {
						flags &= ~KeyCommandCanvas.FLAG_KEY_DOWN_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_DOWN_MIDP );
					}
					eventsEnabled = false;
					break;
				// FIRE action key
				case Canvas.FIRE:
					if (on) {
						flags |= KeyCommandCanvas.FLAG_KEY_FIRE;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_FIRE );
					} else {
						flags &= ~KeyCommandCanvas.FLAG_KEY_FIRE;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_FIRE );
					}
					eventsEnabled = false;
					break;
				// LEFT arrow key
				case Canvas.LEFT:
					if (on) {
						flags |= KeyCommandCanvas.FLAG_KEY_LEFT_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_LEFT_MIDP );
					} else {
						flags &= ~KeyCommandCanvas.FLAG_KEY_LEFT_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_LEFT_MIDP );
					}
					eventsEnabled = false;
					break;
				// right arrow key
				case Canvas.RIGHT:
					if (on) {
						flags |= KeyCommandCanvas.FLAG_KEY_RIGHT_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_PRESSED, KeyCommandCanvas.KEY_RIGHT_MIDP );
					} else {
						flags &= ~KeyCommandCanvas.FLAG_KEY_RIGHT_MIDP;
						onKeyEvent( KeyCommandCanvas.KEY_EVENT_RELEASED, KeyCommandCanvas.KEY_RIGHT_MIDP );
					}
					eventsEnabled = false;
					break;
				}
				break;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Hook for subclasses: event is KEY_EVENT_PRESSED or KEY_EVENT_RELEASED and k is a KEY_ id,
	 * never a raw key code; consumeFlags also calls it from whatever thread polls.
	 */
	public void onKeyEvent (int event, int k) {}

	// command stuff

	public void setCommandListener (CommandListener commandListener) {

		// Only one listener is kept; a new one replaces the old, and null stops command callbacks.
		this.commandListener = commandListener;
	}

	public void addCommand (Command c) {

		// Keeps one command per soft key and replaces any earlier one; BACK, CANCEL and EXIT go
		// left, SCREEN, OK, HELP and ITEM go right, and STOP or null is ignored.
		if (c != null) {
			switch (c.getCommandType()) {
			case Command.BACK:
			case Command.CANCEL:
			case Command.EXIT:
				leftCommand = c;
				break;
			case Command.SCREEN:
			case Command.OK:
			case Command.HELP:
			case Command.ITEM:
				rightCommand = c;
				break;
			}
		}
	}

	public void removeCommand (Command c) {

		// Clears every slot holding an equal command; a command bound to neither slot changes
		// nothing.
		if (c != null) {
			if (rightCommand != null && c.equals( rightCommand ))
				rightCommand = null;
			if (leftCommand != null && c.equals( leftCommand ))
				leftCommand = null;
		}
	}

	// maps a key code to its slot in keyCounts
	private int mapKey (int k, boolean game) {

		// Slot 0 is the fallback for every key with no mapping, shared by all of them.
		int kmap = 0;
		if (game) {
			// getGameAction can throw for a code the device rejects; such keys fall back to slot
			// 0.
			try {
				switch (this.getGameAction( k )) {
				// UP arrow
				case Canvas.UP:
					kmap = 1;
					break;
				// DOWN arrow
				case Canvas.DOWN:
					kmap = 2;
					break;
				// RIGHT arrow key
				case Canvas.RIGHT:
					kmap = 4;
					break;
				// LEFT arrow key
				case Canvas.LEFT:
					kmap = 3;
					break;
				case Canvas.FIRE:
					kmap = 5;
					break;
				default:
					break;
				}
			} catch (Exception ex) {

				kmap = 0;
			}
		} else {
			// Key-code slots follow the five game-action slots: digits 0-9 take 6-15, star 16,
			// hash 17, soft-key ids 18 and 19.
			switch (k) {
			// numpad key: #
			case Canvas.KEY_POUND:
				kmap = 17;
				break;
			case KeyCommandCanvas.KEY_LEFT_COMMAND:
				kmap = 18;
				break;
			case KeyCommandCanvas.KEY_RIGHT_COMMAND:
				kmap = 19;
				break;
			// numpad key: *
			case Canvas.KEY_STAR:
				kmap = 16;
				break;
			// numpad key: 0
			case Canvas.KEY_NUM0:
				kmap = 6;
				break;
			// numpad key: 1
			case Canvas.KEY_NUM1:
				kmap = 7;
				break;
			// numpad key: 2
			case Canvas.KEY_NUM2:
				kmap = 8;
				break;
			// numpad key: 3
			case Canvas.KEY_NUM3:
				kmap = 9;
				break;
			// numpad key: 4
			case Canvas.KEY_NUM4:
				kmap = 10;
				break;
			// numpad key: 5
			case Canvas.KEY_NUM5:
				kmap = 11;
				break;
			// numpad key: 6
			case Canvas.KEY_NUM6:
				kmap = 12;
				break;
			// numpad key: 7
			case Canvas.KEY_NUM7:
				kmap = 13;
				break;
			// numpad key: 8
			case Canvas.KEY_NUM8:
				kmap = 14;
				break;
			// numpad key: 9
			case Canvas.KEY_NUM9:
				kmap = 15;
				break;
			}
		}
		return kmap;
	}

	public static int rgb (int r, int g, int b) {

		// Masks each channel to 8 bits, e.g. rgb(0x12, 0x34, 0x56) is 0x123456 and rgb(0x1FF, 0,
		// 0) is 0xFF0000.
		return (((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF));
	}
}
