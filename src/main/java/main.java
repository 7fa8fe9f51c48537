/*
 * MIDlet entry point that builds one BombermanCanvas, loads its locale text, shows it and runs its
 * start method on a separate thread. The static display doubles as a guard so a later startApp
 * does nothing. When start returns or throws, the app destroys itself.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class main extends MIDlet {

	public static Display display = null;
	public static main instance;
	public static BombermanCanvas gameModel;

	public void startApp() {
		if (main.display != null)
			return;

		main.display = Display.getDisplay( this );
		main.instance = this;

		main.gameModel = new BombermanCanvas();
		try {
			String locale = System.getProperty("microedition.locale");
			// Uses the first two letters, e.g. en-US gives text__en.txt; a missing or short locale
			// gives text__.txt. If loading throws, text.txt is tried, and the app exits if that
			// also throws.
			locale = (locale==null||locale.length()<2)?"":locale.substring(0, 2).toLowerCase();
			main.gameModel.strings = new LocaleStrings(this, "text__"+locale+".txt");
		} catch(Exception ex) {
			try {
				main.gameModel.strings = new LocaleStrings(this, "text.txt");
			} catch(Exception ex2) {
				notifyDestroyed();
				return;
			}
		}

		main.display.setCurrent( main.gameModel );

		(new Thread() {
			public void run () {
				try {
					main.gameModel.start();
					main.getInstance().quit();
				} catch(Exception ex) {
					main.getInstance().quit();
				}
			}
		}).start();
	}

	public void pauseApp() {}

	public void quit() {
		notifyDestroyed();
	}

	public static main getInstance() { return main.instance; }

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException { quit(); }
}
