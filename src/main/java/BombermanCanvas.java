/*
 * Runs a bomb-laying maze game on a MIDP canvas. The player walks a 13 by 11 cell board in 5-pixel
 * steps and lays bombs whose flames burn soft blocks, uncovering a door and an item; a level is
 * cleared by killing every enemy and then stepping on the door. start runs setup once (stored
 * settings, optional server licence and score calls, images, map and sounds), then loops without
 * end, working out the newly pressed keys and calling update for one frame. update switches on the
 * integer state (main menu, options, level intro, play, pause menu, level clear, completion,
 * death, game over), and setState does each state's entry work. During play, grid holds the
 * lasting cell codes and board is rebuilt from it each frame with bombs and flames stamped on; the
 * movement, blast, pickup and collision tests all read board. onKeyEvent runs apart from the frame
 * loop: it scrolls help, changes the volume and releases the wait in showDialog.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds on KeyCommandCanvas, whose FLAG_KEY_* bits, consumeFlags, reset and buffer graphics drive
 * input and drawing here. It also listens for sound events, so that the end of sound 5 can start
 * loop 6.
 */
public class BombermanCanvas extends KeyCommandCanvas implements SoundListener {
    /**
     * Level stored in slot 17 and read again on every main-menu frame. A non-zero value puts a
     * Continue entry at the top of the menu and moves every other menu index down by one.
     */
    public int savedLevel = 0;
    public String lastText = null;
    /**
     * While true, checkLicense, fetchHighScore and sendHighScore return at once, and the menu has
     * no score-sending entry.
     */
    public boolean noNetwork = true;
    /**
     * Skips the licence checks and sends the score requests to the highscore_p script instead of
     * highscore.
     */
    public boolean premium = false;
    public LocaleStrings strings;
    /**
     * Numbered slots used here: 1 first-run flag, 2 and 3 licence times, 4 high score, 8 hardMode,
     * 10 to 12 sound, vibration and lights, 15 to 18 bomb power, bomb count, level and powerups as
     * saved on level clear.
     */
    public RecordStorage storage = null;
    public Graphics canvasGraphics;
    /**
     * Filled from /img.dat in file order and read by fixed index. For example, 2 and 3 are the
     * bomb frames, 4 flame, 5 soft block, 6 burning block, 8 door, 9 to 14 items, 15 burning item,
     * 16 to 23 enemies, 24 to 35 player frames and 39 to 48 digits.
     */
    private Image[] images = new Image[66];
    private boolean soundOn = true;
    private boolean vibraOn = true;
    private boolean lightsOn = true;
    private Sound[] sounds;
    /**
     * Background loop to resume: 0 normally, 6 after an item pickup, and -1 until the first loop
     * is started.
     */
    private int currentSound = -1;
    /**
     * Last one-shot sound started. While it is 3, playSound starts no background loop.
     */
    private int lastSoundId = -1;
    /**
     * Play frames counted since the last one-shot sound reset it. Used to time the retry of the
     * background loop.
     */
    private int soundTicks = 0;
    private boolean ready = true;
    /**
     * Set by the network calls on failure. start returns as soon as it sees it, so setup stops
     * there.
     */
    private boolean aborted;
    /**
     * Set by hideNotify during play. The next play frame takes the pause path and clears it.
     */
    private boolean paused = false;
    public int unusedCounter = 0;
    /**
     * Key code stored by onKeyEvent on each press. showDialog sets it to 0 and spins until it
     * changes.
     */
    private int waiting = 0;
    /**
     * Key flag bits held in the current frame.
     */
    private int keyState = 0;
    /**
     * Bits that are down now but were up in the previous frame. Menus and bomb placement read
     * these, so holding a key acts only once.
     */
    private int keyPressed = 0;
    private Font font;
    private int fontHeight;
    /**
     * Live Blast objects in the order they were laid. Each one is removed when its flame timer
     * runs out.
     */
    private Vector bombs = new Vector();
    private HttpConnection connection = null;
    private Random random;
    private int screenWidth;
    private int screenHeight;
    public int loadProgress = -1;
    /**
     * Selected entry in the menus. The level-clear and death states reuse it as a frame counter,
     * which setState sets to 0.
     */
    public int menuIndex;
    /**
     * Current screen, dispatched in update. It is -1 until start calls setState(0).
     */
    public int state = -1;
    /**
     * Frames left in the level: newLevel sets 2000, each play frame takes one, and the HUD shows
     * it divided by 10.
     */
    public int timeLeft;
    public int score;
    public int highScore;
    /**
     * Facing: 0 up, 1 left, 2 down, 3 right. It selects sprite 24 + 3 × playerDir + animFrame.
     */
    private int playerDir = 0;
    private int animFrame = 0;
    /**
     * Player position in board pixels, 10 per cell, moved in 5-pixel steps. When aligned, the cell
     * column is playerX / 10.
     */
    private int playerX;
    private int playerY;
    /**
     * Position before the last step. It picks the cell under a player who is between cells and
     * bounds the cells repainted behind the player.
     */
    private int prevX;
    private int prevY;
    /**
     * Cap on bombs out at once. bombsPlaced rises when a bomb is laid and falls when it starts
     * exploding.
     */
    private int maxBombs;
    private int bombsPlaced;
    private int bombPower;
    /**
     * Bit 1 makes new bombs wait for a trigger. Bit 2 lets the player pass bombs, and bit 4 lets
     * the player pass soft blocks, as the movement tests read them.
     */
    private int powerups = 0;
    /**
     * Toggled in options. When 1, a new game starts with powerups bit 1 already set.
     */
    private int hardMode = 0;
    /**
     * Set when the player collects the item. newLevel then keeps the old item position and type.
     */
    private int itemTaken;
    private int itemX;
    private int itemY;
    /**
     * Item effect 1 to 6 for this level, taken from newLevel's per-level table. It becomes 0 once
     * a blast has burned the item.
     */
    private int itemType;
    private int doorX;
    private int doorY;
    /**
     * Pixel position of the bomb just laid, so the player standing on it can still walk off. Set
     * to -1 once that exemption ends.
     */
    private int lastBombX;
    private int lastBombY;
    /**
     * Spare lives. A death only leads to game over when this drops below 0.
     */
    private int lives;
    private int level;
    /**
     * Six enemy slots, positioned in pixels and always on whole cells.
     */
    private int[] enemyX = new int[6];
    private int[] enemyY = new int[6];
    private int[] enemyPrevX = new int[6];
    private int[] enemyPrevY = new int[6];
    /**
     * 0 empty, 1 to 7 the type of a living enemy, 8 dying.
     */
    private int[] enemyState = new int[6];
    private int[] enemyDir = new int[6];
    /**
     * Steps left in the current direction. At 0, a new direction is chosen.
     */
    private int[] enemyTurn = new int[6];
    /**
     * Frames until the next step, or for a dying enemy, frames until its slot is freed.
     */
    private int[] enemyTimer = new int[6];
    /**
     * The level layout, 13 columns by 11 rows with index y × 13 + x, read from /map. It is copied
     * into grid at each new level.
     */
    private int[] mapTemplate = new int[143];
    /**
     * Lasting cell codes: 0 floor, 2 door, 16 + type an item, 31 to 25 a burning item, 64 soft
     * block, 71 to 65 a burning block, 128 wall.
     */
    private int[] grid;
    /**
     * Per-frame copy of grid with bomb codes 32 or 33 and flame code 8 written over it. newLevel
     * also uses it as scratch space for lists of cell indices.
     */
    private int[] board;
    /**
     * Help text already wrapped into lines. helpScroll is the first line shown and helpVisible the
     * number of lines per page.
     */
    public static String[] helpText;
    public static int helpScroll = 0;
    public static int helpVisible = 6;
    public boolean helpOpen;
    /**
     * Set through rgb when the object is built. The button colours copy the values of the fields
     * above them at that moment.
     */
    private int colorBlack = rgb(0, 0, 0);
    private int colorDark = rgb(0, 0, 0);
    private int colorLight = rgb(255, 255, 255);
    private int colorBlue = rgb(165, 205, 255);
    private int colorText = rgb(0, 0, 0);
    private int colorButtonDark = colorDark;
    private int colorButtonMid = colorLight;
    private int colorButton = colorBlue;
    private int colorButtonText = colorText;
    private int colorWhite = rgb(255, 255, 255);
    /**
     * Selected options row, 0 to 4.
     */
    public int optionIndex = 0;
    private int lastKey = -1;
    /**
     * Shared fill colour for fillCell: blue in the menus, green during a level, black on the
     * game-over screen.
     */
    public int fillR;
    public int fillG;
    public int fillB;

    /**
     * Runs setup and then the frame loop, and does not return once the loop starts. It returns
     * early when a network check sets aborted. An exception during setup quits the application.
     */
    public void start() throws Exception {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.canvasGraphics = getBufferGraphics();
        this.canvasGraphics.setFont(this.font);
        this.fontHeight = this.font.getHeight();
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        // Paints the whole screen blue before anything loads, so the first repaint shows an empty
        // screen.
        setFillColor(0, 36, 170);
        fillCell(this.canvasGraphics, 0, 0, this.screenWidth, this.screenHeight);
        this.ready = false;
        // Calling repaint and then serviceRepaints makes the paint finish before the code goes on.
        // The same pair follows most drawing below.
        repaint();
        serviceRepaints();
        this.ready = true;
        boolean firstRun = false;
        try {
            this.storage = new RecordStorage("bomb_store");
            // A true slot 1, or any storage error, counts as a first run.
            if (this.storage.readBoolean(1)) {
                firstRun = true;
            }
        } catch (Exception e) {
            firstRun = true;
        }
        this.highScore = 0;
        try {
            if (firstRun) {
                // On a first run the licence request carries count=1. The defaults written below
                // include zero bomb power, bomb count, level and powerups, so the menu shows no
                // Continue entry.
                checkLicense(true);
                if (this.aborted) {
                    return;
                }
                fetchHighScore();
                if (this.aborted) {
                    return;
                }
                // Slot 2 marks the start of the licence period, which the 30-day test reads on
                // later runs.
                this.storage.writeLong(2, new Date().getTime());
                this.storage.writeInt(4, this.highScore);
                this.storage.writeInt(8, this.hardMode);
                this.storage.writeBoolean(10, this.soundOn);
                this.storage.writeBoolean(11, this.vibraOn);
                this.storage.writeBoolean(12, this.lightsOn);
                this.storage.writeInt(15, this.bombPower);
                this.storage.writeInt(16, this.maxBombs);
                this.storage.writeInt(17, this.level);
                this.storage.writeInt(18, this.powerups);
                // Slot 1 is cleared last, so a run stopped before this point is treated as a first
                // run again.
                this.storage.writeBoolean(1, false);
            } else if (!this.premium) {
                try {
                    this.storage.open();
                    long firstStart = this.storage.readLong(2);
                    long lastChecked = this.storage.readLong(3);
                    long now = new Date().getTime();
                    // re-check the licence after 30 days or when the clock went backwards
                    if (now < firstStart || now < lastChecked || now > 30 * 24 * 3600000L + firstStart) {
                        checkLicense(false);
                        if (this.aborted) {
                            return;
                        }
                        this.storage.writeLong(2, now);
                    }
                    // Slot 3 records the latest start, so a clock set back before it also forces a
                    // check.
                    this.storage.writeLong(3, now);
                } catch (Exception e2) {
                }
                this.storage.close();
            }
            this.highScore = this.storage.readInt(4);
            this.hardMode = this.storage.readInt(8);
            this.soundOn = this.storage.readBoolean(10);
            this.vibraOn = this.storage.readBoolean(11);
            this.lightsOn = this.storage.readBoolean(12);
            // Sets light 0 to level 100 or 0, following the stored setting.
            if (this.lightsOn) {
                DeviceControl.setLights(0, 100);
            } else {
                DeviceControl.setLights(0, 0);
            }
            loadImages();
            // The parts are joined with the two-character backslash-n marker that wrapText splits
            // on, then wrapped to 92 pixels in the base class font.
            helpText = wrapText(new StringBuffer().append(this.strings.getString("instruction.instructions")).append("\\n\\n").append(this.strings.getString("instruction.text")).append("\\n\\n").append(this.strings.getString("instruction.about")).append("\\n\\n").append("Sample Studio presents:\\nBomberman\\nVersion: ").append(main.getInstance().getAppProperty("MIDlet-Version")).append("\\n(c) NORTHWIND GAMES\\nhttp://\\nsamplestudio.example").toString(), KeyCommandCanvas.font, 92);
            try {
                // Loads seven sounds, /0.ott to /6.ott, in format 1. Loops 0 and 6 start at gain
                // 50. A failure leaves the remaining entries null and is ignored.
                this.sounds = new Sound[7];
                for (int i = 0; i < 7; i++) {
                    this.sounds[i] = new Sound(readResource(new StringBuffer().append("/").append(i).append(".ott").toString()), 1);
                    this.sounds[i].setSoundListener(this);
                    if (i == 0 || i == 6) {
                        this.sounds[i].setGain(50);
                    }
                }
            } catch (Exception e3) {
            }
            this.random = new Random();
            setState(0);
            while (true) {
                try {
                    int keys = consumeFlags();
                    // keys that went down since the previous frame
                    this.keyPressed = (this.keyState ^ Integer.MAX_VALUE) & keys;
                    this.keyState = keys;
                    update();
                } catch (Exception e4) {
                }
            }
        } catch (Exception e5) {
            main.getInstance().quit();
            return;
        }
    }

    /**
     * Asks the server whether this copy may run. For any answer except the accepted one it blocks
     * on a dialog and sets aborted.
     */
    public void checkLicense(boolean isFirstRun) {
        if (this.noNetwork) {
            return;
        }
        if (this.premium) {
            return;
        }
        drawCenteredText(this.strings.getString("init.license"), this.canvasGraphics, 60);
        repaint();
        serviceRepaints();
        try {
            byte[] response;
            // The request path is built relative to the localized server.url string, with product
            // id 999.
            String url = new StringBuffer().append(this.strings.getString("server.url")).append("../../i/check.cgi?pid=").append(999).toString();
            String urlStr = isFirstRun ? new StringBuffer().append(url).append("&count=1").toString() : url;
            response = httpGet(urlStr);
            // First bytes 79 and 75 are the accepted reply. A body shorter than two bytes throws
            // and takes the generic error branch.
            if (response[0] == 79 && response[1] == 75) {
                return;
            }
            // Reply bytes 78, 71, 48, 49 show the generic error. Any other reply shows the
            // error.subscribe message.
            if (response[0] == 78 && response[1] == 71 && response[2] == 48 && response[3] == 49) {
                showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                this.aborted = true;
            } else {
                showDialog(this.strings.getString("error.title"), this.strings.getString("error.subscribe"), "OK");
                this.aborted = true;
            }
        } catch (SecurityException se) {
            showDialog(this.strings.getString("error.title"), this.strings.getString("error.network"), "OK");
            this.aborted = true;
        } catch (Exception e) {
            showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
            this.aborted = true;
        }
    }

    /**
     * Downloads a score as decimal text. A reply of -1 or -2, or any failure, sets aborted.
     * Returns the parsed value, -1 after an exception, or 0 without network.
     */
    public int fetchHighScore() {
        if (this.noNetwork) {
            return 0;
        }
        drawCenteredText(this.strings.getString("init.download"), this.canvasGraphics, 60);
        repaint();
        serviceRepaints();
        try {
            byte[] data = {0};
            int score = 0;
            if (this.premium) {
                data = httpGet(new StringBuffer().append(this.strings.getString("server.url")).append("../highscore_p.cgi?pid=").append(999).toString());
                // A body that is not an integer throws NumberFormatException and takes the generic
                // error path.
                score = Integer.parseInt(new String(data));
                if (score == -2) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                    this.aborted = true;
                } else if (score == -1) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                    this.aborted = true;
                }
            } else {
                data = httpGet(new StringBuffer().append(this.strings.getString("server.url")).append("../highscore.cgi?pid=").append(999).toString());
                score = Integer.parseInt(new String(data));
                if (score == -2) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                    this.aborted = true;
                } else if (score == -1) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                    this.aborted = true;
                }
            }
            return score;
        } catch (SecurityException se) {
            showDialog(this.strings.getString("error.title"), this.strings.getString("error.network"), "OK");
            this.aborted = true;
            return -1;
        } catch (Exception e) {
            showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
            this.aborted = true;
            return -1;
        }
    }

    /**
     * Uploads highScore and reports the outcome in a blocking dialog. Unlike the other two network
     * calls it never sets aborted, so a failure only shows a message.
     */
    public void sendHighScore() {
        if (this.noNetwork) {
            return;
        }
        drawCenteredText(this.strings.getString("highscore.sending"), this.canvasGraphics, 60);
        repaint();
        serviceRepaints();
        try {
            byte[] data = {0};
            if (this.premium) {
                data = httpGet(new StringBuffer().append(this.strings.getString("server.url")).append("../highscore_p.cgi?pid=").append(999).append("&score=").append(this.highScore).toString());
                int score = Integer.parseInt(new String(data));
                if (score == -2) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                } else if (score == -1) {
                    // A reply of -1 shows error.subscribe and -2 the generic error. Any other
                    // number counts as sent.
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.subscribe"), "OK");
                } else {
                    showDialog(this.strings.getString("highscore.title"), this.strings.getString("highscore.sent"), "OK");
                }
            } else {
                data = httpGet(new StringBuffer().append(this.strings.getString("server.url")).append("../highscore.cgi?pid=").append(999).append("&score=").append(this.highScore).toString());
                int score = Integer.parseInt(new String(data));
                if (score == -2) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
                } else if (score == -1) {
                    showDialog(this.strings.getString("error.title"), this.strings.getString("error.subscribe"), "OK");
                } else {
                    showDialog(this.strings.getString("highscore.title"), this.strings.getString("highscore.sent"), "OK");
                }
            }
        } catch (SecurityException se) {
            showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
        } catch (Exception e) {
            showDialog(this.strings.getString("error.title"), this.strings.getString("error.generic"), "OK");
        }
    }

    /**
     * Reads the whole response body into a byte array, 1 KB at a time. Both streams are closed on
     * each path. An Error is rethrown after closing, while an Exception is caught and the code
     * goes on to the final close and return.
     */
    public static byte[] httpGet(String url) throws Exception {
        HttpConnection conn = null;
        InputStream is = null;
        byte[] data = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            is = conn.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            data = new byte[1024];
            int bytesRead = -1;
            while (true) {
                // read returns -1 at end of stream. Each chunk is copied out, so the same buffer
                // is reused.
                int read = is.read(data);
                bytesRead = read;
                if (read == -1) {
                    break;
                }
                baos.write(data, 0, bytesRead);
            }
            // data switches from the read buffer to the complete body.
            data = baos.toByteArray();
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e3) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e2) {
            }
        } catch (Exception e) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e4) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e6) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e7) {
            }
            throw th;
        }
        conn.close();
        return data;
    }

    /**
     * Draws a modal box over the whole screen and blocks the calling thread until onKeyEvent
     * records a key press.
     */
    public void showDialog(String title, String message, String buttonText) {
        this.canvasGraphics.setColor(this.colorBlack);
        this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int margin = 20;
        int top = 30;
        Font dialogFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.canvasGraphics.setColor(this.colorDark);
        this.canvasGraphics.setFont(dialogFont);
        // Three nested rectangles, each one pixel smaller per side, give a dark, light and blue
        // frame. On a 128 by 160 screen the inner box is 88 by 100 at (20, 30).
        this.canvasGraphics.fillRect(margin - 2, top - 2, this.screenWidth - ((margin - 2) * 2), this.screenHeight - ((top - 2) * 2));
        this.canvasGraphics.setColor(this.colorLight);
        this.canvasGraphics.fillRect(margin - 1, top - 1, this.screenWidth - ((margin - 1) * 2), this.screenHeight - ((top - 1) * 2));
        this.canvasGraphics.setColor(this.colorBlue);
        this.canvasGraphics.fillRect(margin, top, this.screenWidth - (margin * 2), this.screenHeight - (top * 2));
        this.canvasGraphics.setColor(this.colorDark);
        // Two 1-pixel lines, 23 and 24 pixels below the box top, separate the title from the body.
        this.canvasGraphics.fillRect(margin, top + 23, this.screenWidth - (margin * 2), 1);
        this.canvasGraphics.setColor(this.colorLight);
        this.canvasGraphics.fillRect(margin, top + 24, this.screenWidth - (margin * 2), 1);
        int top2 = 19;
        // Body text wraps to the box width less 10 pixels of padding.
        String[] lines = wrapText(message, dialogFont, (this.screenWidth - (margin * 2)) - 10);
        this.canvasGraphics.setColor(this.colorText);
        // Anchor 65 is HCENTER | BASELINE, so the title is centred on the screen with its baseline
        // 19 pixels into the box.
        this.canvasGraphics.drawString(title, this.screenWidth / 2, top + top2, 65);
        for (String str : lines) {
            // Lines are 17 pixels apart, the first at 46 pixels into the box. Anchor 68 is LEFT |
            // BASELINE, and each line starts 5 pixels in from the box edge.
            top2 += 17;
            this.canvasGraphics.setColor(this.colorText);
            this.canvasGraphics.drawString(str, margin + 5, top + 10 + top2, 68);
        }
        if (buttonText != null) {
            // The button top lies at screenHeight - 55, that is 5 pixels past the box height
            // measured from the top of the screen.
            int buttonY = (this.screenHeight - (top * 2)) + 5;
            int width = 40;
            int height = 19;
            this.canvasGraphics.setColor(this.colorButtonDark);
            this.canvasGraphics.fillRect(((this.screenWidth - width) / 2) - 2, buttonY - 2, width + 4, height + 4);
            this.canvasGraphics.setColor(this.colorButtonMid);
            this.canvasGraphics.fillRect(((this.screenWidth - width) / 2) - 1, buttonY - 1, width + 2, height + 2);
            this.canvasGraphics.setColor(this.colorButton);
            this.canvasGraphics.fillRect((this.screenWidth - width) / 2, buttonY, width, height);
            // The label is drawn in white one pixel right and down, then in the button text colour
            // on top of it, giving a shadow.
            this.canvasGraphics.setColor(this.colorWhite);
            this.canvasGraphics.drawString(buttonText, (this.screenWidth / 2) + 1, buttonY + 16 + 1, 65);
            this.canvasGraphics.setColor(this.colorButtonText);
            this.canvasGraphics.drawString(buttonText, this.screenWidth / 2, buttonY + 16, 65);
        }
        repaint();
        serviceRepaints();
        // block until a key is pressed
        this.waiting = 0;
        // The wait depends on onKeyEvent running on another thread. A key release does not end it;
        // only a press outside the help view sets waiting.
        while (this.waiting == 0) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Splits message at the two-character markers backslash-n or backslash-r. Each piece is then
     * filled greedily with space-separated words so that no line passes maxWidth, except where a
     * single word is wider on its own.
     */
    public String[] wrapText(String message, Font textFont, int maxWidth) {
        int messageLength = message.length();
        int lineStart = 0;
        Vector lines = new Vector();
        while (true) {
            int scanPos2 = message.indexOf("\\n", lineStart);
            int scanPos3 = message.indexOf("\\r", lineStart);
            // Takes whichever marker comes first, so mixed markers split in text order.
            if (scanPos3 != -1 && (scanPos2 == -1 || scanPos3 < scanPos2)) {
                scanPos2 = scanPos3;
            }
            if (scanPos2 == -1) {
                break;
            }
            lines.addElement(message.substring(lineStart, scanPos2));
            // Skips the 2 characters of the marker.
            lineStart = scanPos2 + 2;
        }
        // The text after the last marker is always added as a piece, so a message without markers
        // gives exactly one piece.
        lines.addElement(message.substring(lineStart, messageLength));
        String[] lineArray = new String[lines.size()];
        lines.copyInto(lineArray);
        Vector wrapped = new Vector();
        for (int i = 0; i < lineArray.length; i++) {
            String line = "";
            int scanPos4 = 0;
            int lineLength = lineArray[i].length();
            while (true) {
                // Each pass takes one word: the text up to the next space, or the rest of the
                // piece when no space is left.
                int spaceIndex = lineArray[i].indexOf(" ", scanPos4);
                if (spaceIndex == -1) {
                    String lastWord = lineArray[i].substring(scanPos4, lineLength);
                    // The last word joins the current line if line, a space and the word fit.
                    // Otherwise the line is emitted, and the word, if not blank, gets a line of
                    // its own.
                    if (textFont.stringWidth(new StringBuffer().append(line).append(" ").append(lastWord).toString()) > maxWidth) {
                        wrapped.addElement(line);
                        if (lastWord != null && lastWord.trim().length() != 0) {
                            wrapped.addElement(lastWord);
                        }
                    } else {
                        wrapped.addElement(new StringBuffer().append(line).append(" ").append(lastWord).toString());
                    }
                    break;
                } else {
                    String nextWord = lineArray[i].substring(scanPos4, spaceIndex);
                    // A word that would overflow ends the current line and becomes the start of
                    // the next one.
                    if (textFont.stringWidth(new StringBuffer().append(line).append(" ").append(nextWord).toString()) > maxWidth) {
                        wrapped.addElement(line);
                        line = nextWord;
                    } else {
                        // No space goes before the first word of a piece; later words get one.
                        line = new StringBuffer().append(line).append(scanPos4 == 0 ? "" : " ").append(nextWord).toString();
                    }
                    scanPos4 = spaceIndex + 1;
                }
            }
        }
        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    /**
     * Reads /img.dat as an int count, then for each image an int length and that many bytes of
     * encoded image data, then the 143-byte map. Each step advances loadProgress and redraws the
     * loading screen. Any exception ends loading silently and leaves later images null.
     */
    public void loadImages() {
        try {
            this.loadProgress = 0;
            drawLoading(this.canvasGraphics, this.loadProgress);
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/img.dat"));
            int imageCount = dis.readInt();
            for (int i = 0; i < imageCount; i++) {
                drawLoading(this.canvasGraphics, this.loadProgress++);
                byte[] data = new byte[dis.readInt()];
                dis.readFully(data);
                this.images[i] = Image.createImage(data, 0, data.length);
            }
            dis.close();
            byte[] data2 = new byte[143];
            DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream("/map"));
            mapStream.readFully(data2);
            mapStream.close();
            for (int i3 = 0; i3 < 143; i3++) {
                // Progress advances every 20 map cells, so the map adds 8 steps, at cells 0, 20
                // and so on up to 140.
                if (i3 % 20 == 0) {
                    drawLoading(this.canvasGraphics, this.loadProgress++);
                }
                // Java bytes are signed, so a stored value above 127 reads as negative. abs turns
                // -128 back into 128, the wall code.
                this.mapTemplate[i3] = Math.abs(data2[i3]);
            }
            fillCell(this.canvasGraphics, 0, 0, this.screenWidth, this.screenHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws only on even progress values. The thresholds stay behind loading: during the image
     * loop, progress v is drawn before image v loads, so images 0 to v - 1 exist. Index 3 is first
     * drawn at 4 and index 4 at 24.
     */
    private void drawLoading(Graphics g, int value) {
        if (value % 2 != 0) {
            return;
        }
        fillCell(g, 0, 0, this.screenWidth, this.screenHeight);
        int top2 = 70;
        drawCenteredText(this.strings.getString("init.load"), g, 50);
        if (value >= 4) {
            if (value < 6) {
                g.drawImage(this.images[3], (getWidth() / 2) - 7, top2, 20);
            } else if (value < 12) {
                g.drawImage(this.images[2], (getWidth() / 2) - 7, top2, 20);
            } else if (value < 16) {
                g.drawImage(this.images[3], (getWidth() / 2) - 7, top2, 20);
            } else if (value >= 24) {
                // From 24 on, pairs of image 4 spread outward 10 pixels apart. Value 34 gives (34
                // - 10) / 12 = 2 pairs, at ±10 and ±20 pixels from the centre.
                int pairCount = (value - 10) / 12;
                for (int i = 0; i < pairCount; i++) {
                    g.drawImage(this.images[4], ((getWidth() / 2) - 7) + (10 * (i + 1)), top2, 20);
                    g.drawImage(this.images[4], ((getWidth() / 2) - 7) - (10 * (i + 1)), top2, 20);
                }
            } else {
                g.drawImage(this.images[2], (getWidth() / 2) - 7, top2, 20);
            }
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Centres by the measured width plus one. Anchor 68 is LEFT | BASELINE, so top2 - 3 is the
     * baseline. The graphics colour is left set to white.
     */
    private void drawCenteredText(String str, Graphics g, int top2) {
        int left2 = (this.screenWidth - (this.font.stringWidth(str) + 1)) / 2;
        g.setColor(255, 255, 255);
        g.drawString(str, left2, top2 - 3, 68);
    }

    /**
     * Returns 0 to |bound| - 1. The remainder of a random int takes the sign of that int, and abs
     * folds it into range, so bound 4 gives 0 to 3. Bound 0 returns 0 instead of dividing by zero,
     * and bound -1 also gives 0.
     */
    private int randomInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        return Math.abs(this.random.nextInt() % bound);
    }

    /**
     * Draws a three-row window of items with the selected one highlighted. The window centres on a
     * except at the ends. With five items: a = 0 shows items 0 to 2 with row 0 lit, a = 2 shows 1
     * to 3 with row 1 lit, a = 4 shows 2 to 4 with row 2 lit.
     */
    private void drawMenu(Graphics g, int y, int a, String[] items) {
        int offset = 0;
        int h = 16;
        int w = 16;
        int itemsVisible = 3;
        g.setColor(100, 100, 200);
        g.fillRoundRect(w, y - 5, this.screenWidth - (w * 2), (itemsVisible * h) + 3, 5, 5);
        int a2 = a - 1;
        offset = 1;
        if (a2 < 0) {
            offset = 0;
            a2 = 0;
        } else if ((a2 + itemsVisible) - 1 >= items.length) {
            offset = 2;
            a2 = items.length - itemsVisible;
        }
        g.setColor(180, 150, 80);
        g.fillRect(w, (y + (offset * h)) - 2, this.screenWidth - (w * 2), this.font.getHeight() + 3);
        for (int i = 0; i < itemsVisible; i++) {
            g.setColor(0);
            // Each item is drawn in black one pixel right and down, then in white on top. Anchor
            // 17 is TOP | HCENTER.
            g.drawString(items[i + a2], (this.screenWidth / 2) + 1, (y + 1 + (i * h)) - 3, 17);
            g.setColor(255, 255, 255);
            g.drawString(items[i + a2], this.screenWidth / 2, (y + (i * h)) - 3, 17);
        }
    }

    /**
     * Besides storing each press for showDialog, keys 7 and 9 during play step the volume down or
     * up by 20 when sound is on.
     */
    public void onKeyEvent(int event, int key) {
        // A release resets the keys; a press is handled by key. While help is open, up and down
        // scroll it and any other key closes it.
        if (event == KEY_EVENT_RELEASED) {
            reset();
            return;
        }
        if (this.helpOpen) {
            if (key == KEY_UP_MIDP) {
                if (helpScroll > 0) {
                    helpScroll--;
                }
            } else if (key != KEY_DOWN_MIDP) {
                reset();
                this.helpOpen = false;
            } else if (helpScroll < helpText.length - helpVisible) {
                helpScroll++;
            }
        } else {
            this.waiting = key;
            if (this.state == 3 && this.soundOn && (key == KEY_7 || key == KEY_9)) {
                try {
                    int change = key == KEY_9 ? 20 : -20;
                    int gain0 = this.sounds[0].getGain() + change;
                    int gain1 = this.sounds[1].getGain() + change;
                    // If the new background gain falls outside 1 to 240, the key steps sounds 1 to
                    // 5 to gain1 instead, provided one more step stays between 1 and 126. Example:
                    // from 50, key 7 lowers the loops to 30. A second press gives gain0 10, whose
                    // next step would be negative, so nothing changes.
                    if (gain0 <= 0 || gain0 > 240) {
                        if (gain1 + change > 0 && gain1 + change < 127) {
                            this.sounds[1].setGain(gain1);
                            this.sounds[2].setGain(gain1);
                            this.sounds[3].setGain(gain1);
                            this.sounds[4].setGain(gain1);
                            this.sounds[5].setGain(gain1);
                        }
                    } else if (gain0 + change >= 0 && gain0 + change < 255) {
                        // A playing loop is stopped, given the new gain after 200 ms, and started
                        // again with play(0).
                        if (this.currentSound == 0) {
                            this.sounds[0].stop();
                        }
                        if (this.currentSound == 6) {
                            this.sounds[6].stop();
                        }
                        Thread.sleep(200L);
                        this.sounds[0].setGain(gain0);
                        this.sounds[6].setGain(gain0);
                        if (this.currentSound == 0) {
                            this.sounds[0].play(0);
                        }
                        if (this.currentSound == 6) {
                            this.sounds[6].play(0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs one frame of the current state, then repaints. State 4 repaints for itself and returns
     * before the shared repaint.
     */
    public void update() throws Exception {
        switch (this.state) {
            case 0:
                if (this.helpOpen) {
                    break;
                }
                this.savedLevel = this.storage.readInt(17);
                // Menu length: start, options, help and quit, plus Continue when a level is saved
                // and score sending when online. A saved level with network gives 6 entries.
                int itemCount = 4 + (this.savedLevel != 0 ? 1 : 0) + (this.noNetwork ? 0 : 1);
                // Up (2 or up) moves back and down (8 or down) moves forward, wrapping at both
                // ends. Up wins when both are new.
                if ((this.keyPressed & FLAG_KEY_2) == 0 && (this.keyPressed & FLAG_KEY_UP_MIDP) == 0) {
                    if ((this.keyPressed & FLAG_KEY_8) != 0 || (this.keyPressed & FLAG_KEY_DOWN_MIDP) != 0) {
                        this.menuIndex++;
                        if (this.menuIndex > itemCount - 1) {
                            this.menuIndex = 0;
                        }
                    }
                } else {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = itemCount - 1;
                    }
                }
                // Key 5, fire or either soft key selects the current entry.
                if ((this.keyPressed & FLAG_KEY_5) == 0 && (this.keyPressed & FLAG_KEY_FIRE) == 0 && (this.keyPressed & FLAG_KEY_LEFT_COMMAND) == 0 && (this.keyPressed & FLAG_KEY_RIGHT_COMMAND) == 0) {
                    break;
                }
                this.powerups = 0;
                // Without a saved level the indices are 0 start, 1 options, 2 help, 3 send or
                // quit, 4 quit.
                if (this.savedLevel == 0) {
                    switch (this.menuIndex) {
                        case 0:
                            if (this.hardMode == 1) {
                                this.powerups = 1;
                            }
                            this.level = 0;
                            this.score = 0;
                            this.lives = 2;
                            this.maxBombs = 1;
                            this.bombPower = 1;
                            this.storage.writeInt(17, 0);
                            setState(2);
                            break;
                        case 1:
                            this.optionIndex = 0;
                            setState(1);
                            this.menuIndex = 0;
                            break;
                        case 2:
                            this.helpOpen = true;
                            break;
                        case 3:
                            // Offline, index 3 is the last entry, quit. Online, it sends the
                            // score.
                            if (this.noNetwork) {
                                main.getInstance().quit();
                                break;
                            } else {
                                sendHighScore();
                                break;
                            }
                        case 4:
                            main.getInstance().quit();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // With a saved level each entry moves down by one, and Continue takes index 0.
                switch (this.menuIndex) {
                    case 0:
                        // Continue starts at the saved level with score 0 and 2 lives. It restores
                        // bomb count, bomb power and powerups from slots 16, 15 and 18, then
                        // clears slot 17.
                        this.powerups = 0;
                        this.level = this.savedLevel;
                        this.score = 0;
                        this.lives = 2;
                        this.maxBombs = this.storage.readInt(16);
                        this.bombPower = this.storage.readInt(15);
                        this.powerups = this.storage.readInt(18);
                        this.storage.writeInt(17, 0);
                        setState(2);
                        break;
                    case 1:
                        if (this.hardMode == 1) {
                            this.powerups = 1;
                        }
                        this.level = 0;
                        this.score = 0;
                        this.lives = 2;
                        this.maxBombs = 1;
                        this.bombPower = 1;
                        setState(2);
                        break;
                    case 2:
                        setState(1);
                        this.menuIndex = 0;
                        break;
                    case 3:
                        this.helpOpen = true;
                        break;
                    case 4:
                        if (this.noNetwork) {
                            main.getInstance().quit();
                            break;
                        } else {
                            sendHighScore();
                            break;
                        }
                    case 5:
                        main.getInstance().quit();
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // Five rows: sound, vibration, lights, hardMode, and a last row that applies the
                // lights, saves all four settings and returns to the menu.
                if ((this.keyPressed & FLAG_KEY_2) == 0 && (this.keyPressed & FLAG_KEY_UP_MIDP) == 0) {
                    if ((this.keyPressed & FLAG_KEY_8) != 0 || (this.keyPressed & FLAG_KEY_DOWN_MIDP) != 0) {
                        this.optionIndex++;
                        if (this.optionIndex > 4) {
                            this.optionIndex = 0;
                        }
                    }
                } else {
                    this.optionIndex--;
                    if (this.optionIndex < 0) {
                        this.optionIndex = 4;
                    }
                }
                if ((this.keyPressed & FLAG_KEY_5) == 0 && (this.keyPressed & FLAG_KEY_FIRE) == 0 && (this.keyPressed & FLAG_KEY_LEFT_COMMAND) == 0 && (this.keyPressed & FLAG_KEY_RIGHT_COMMAND) == 0) {
                    break;
                }
                switch (this.optionIndex) {
                    case 0:
                        this.soundOn = !this.soundOn;
                        break;
                    case 1:
                        this.vibraOn = !this.vibraOn;
                        break;
                    case 2:
                        this.lightsOn = !this.lightsOn;
                        break;
                    case 3:
                        // hardMode flips between 0 and 1.
                        this.hardMode = (this.hardMode + 1) % 2;
                        break;
                    case 4:
                        if (this.lightsOn) {
                            DeviceControl.setLights(0, 100);
                        } else {
                            DeviceControl.setLights(0, 0);
                        }
                        this.storage.writeBoolean(10, this.soundOn);
                        this.storage.writeBoolean(11, this.vibraOn);
                        this.storage.writeBoolean(12, this.lightsOn);
                        this.storage.writeInt(8, this.hardMode);
                        setState(0);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Level intro: a black screen with image 50, the level number counted from 1 in
                // two digits, and image 51, held for 1.5 seconds.
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int x2 = 15 - 20;
                this.canvasGraphics.drawImage(this.images[50], 20 + x2, 50, 20);
                drawNumber(this.canvasGraphics, 72 + x2, 49, this.level + 1, 2);
                this.canvasGraphics.drawImage(this.images[51], 75 + x2, 50, 20);
                repaint();
                serviceRepaints();
                Thread.sleep(1500L);
                System.gc();
                // grid was filled by newLevel in setState(2). board must get a copy before
                // drawBoard, because newLevel left index lists in it.
                System.arraycopy(this.grid, 0, this.board, 0, 143);
                drawBoard();
                setState(3);
                // falls through into the first frame of play
            case 3:
                // Each play frame first sleeps 20 ms, which sets the pace of every timer counted
                // in frames.
                Thread.sleep(20L);
                // Sound state 0 means playing. When neither loop plays, the current loop is tried
                // again at ticks 20, 40 and so on, counted from the last one-shot effect that
                // reset soundTicks.
                if (this.soundOn && this.sounds[0].getState() != 0 && this.sounds[6].getState() != 0) {
                    this.soundTicks++;
                    if (this.soundTicks >= 10 && (this.soundTicks % 20) == 0) {
                        playSound(this.currentSound);
                    }
                }
                if ((this.keyPressed & FLAG_KEY_RIGHT_COMMAND) == 0 && (this.keyPressed & FLAG_KEY_LEFT_COMMAND) == 0 && !this.paused) {
                    // count down burning soft blocks
                    int i = 0;
                    while (i < 143) {
                        if ((this.grid[i] & 64) != 0) {
                            // The low four bits hold the burn count. 71 from a blast runs 70 down
                            // to 65 and then becomes floor 0, seven frames in all. A plain 64 has
                            // count 0 and is left alone.
                            int value = this.grid[i] & 15;
                            if (value != 0) {
                                int burnLeft = value - 1;
                                if (burnLeft == 0) {
                                    this.grid[i] = 0;
                                } else {
                                    this.grid[i] = 64 + burnLeft;
                                }
                            }
                        }
                        i++;
                    }
                    // board is rebuilt from grid here, so last frame's flames vanish unless
                    // updateExplosions stamps them again.
                    System.arraycopy(this.grid, 0, this.board, 0, 143);
                    if ((this.keyPressed & FLAG_KEY_STAR) != 0 || (this.keyPressed & FLAG_KEY_HASH) != 0) {
                        triggerBombs();
                    }
                    // updateBombs runs the timers first, then updateExplosions writes bomb and
                    // flame codes into board. The movement and pickup tests below therefore see
                    // this frame's flames.
                    updateBombs();
                    updateExplosions();
                    // The exemption for the bomb just laid ends once the player is between cells
                    // on both axes and away from the bomb's spot.
                    if (this.playerX % 10 != 0 && this.playerY % 10 != 0 && (this.playerX != this.lastBombX || this.playerY != this.lastBombY)) {
                        this.lastBombX = -1;
                        this.lastBombY = -1;
                    }
                    // Each direction tests the two cells the player's edge would enter. If both
                    // are open, the player steps 5 pixels. If only one is open, the player also
                    // slides 5 pixels around the corner toward it. If neither is open, only the
                    // facing changes and the position stays.
                    if ((this.keyState & FLAG_KEY_4) != 0 || (this.keyState & FLAG_KEY_LEFT_MIDP) != 0) {
                        // Example for left at (25, 15): rows (16) / 10 = 1 and (24) / 10 = 2,
                        // column (24) / 10 = 2, the cells the left edge covers. At (20, 10) both
                        // rows are 1, so both flags test the same cell.
                        int rowTop = (this.playerY + 1) / 10;
                        int rowBottom = (this.playerY + 9) / 10;
                        int col = (this.playerX - 1) / 10;
                        int openTop = 0;
                        int openBottom = 0;
                        this.playerDir = 1;
                        this.animFrame ^= 1;
                        // Half a cell off the bomb just placed, the player may still step back
                        // onto it.
                        if (this.playerX % 10 != 0 && this.playerX - 5 == this.lastBombX && this.playerY == this.lastBombY) {
                            openBottom = 1;
                            openTop = 1;
                        }
                        // The powerup checks below only ever set an open flag. They never clear
                        // one.
                        if ((this.powerups & 2) != 0) {
                            // Powerup bit 2 accepts values below 64, which adds the bomb codes 32
                            // and 33.
                            if (this.board[((this.playerY + 1) / 10) * 13 + col] < 64) {
                                openTop = 1;
                            }
                            if (this.board[rowBottom * 13 + col] < 64) {
                                openBottom = 1;
                            }
                        }
                        if ((this.powerups & 4) != 0) {
                            // Powerup bit 4 accepts values below 128 without bit 32. That adds
                            // soft and burning blocks but not bombs.
                            if (this.board[((this.playerY + 1) / 10) * 13 + col] < 128 && (this.board[((this.playerY + 1) / 10) * 13 + col] & 32) == 0) {
                                openTop = 1;
                            }
                            if (this.board[rowBottom * 13 + col] < 128 && (this.board[rowBottom * 13 + col] & 32) == 0) {
                                openBottom = 1;
                            }
                        }
                        // Base rule: values below 32 (floor, door, flame, item) are open. The
                        // player can therefore walk into a flame and die in the pickup test below.
                        if (this.board[rowTop * 13 + col] < 32) {
                            openTop = 1;
                        }
                        if (this.board[rowBottom * 13 + col] < 32) {
                            openBottom = 1;
                        }
                        if (openTop + openBottom == 2) {
                            this.prevX = this.playerX;
                            this.playerX -= 5;
                            this.prevY = this.playerY;
                        } else if (openTop == 1 && openBottom == 0) {
                            this.prevX = this.playerX;
                            this.playerX -= 5;
                            this.prevY = this.playerY;
                            this.playerY -= 5;
                        } else if (openTop == 0 && openBottom == 1) {
                            this.prevX = this.playerX;
                            this.playerX -= 5;
                            this.prevY = this.playerY;
                            this.playerY += 5;
                        }
                    }
                    if ((this.keyState & FLAG_KEY_6) != 0 || (this.keyState & FLAG_KEY_RIGHT_MIDP) != 0) {
                        int rowTop = (this.playerY + 1) / 10;
                        int rowBottom = (this.playerY + 9) / 10;
                        // (playerX + 11) / 10 is the column the right edge enters: 20 gives 3, and
                        // 25 also gives 3.
                        int col = (this.playerX + 11) / 10;
                        int openTop = 0;
                        int openBottom = 0;
                        this.playerDir = 3;
                        this.animFrame ^= 1;
                        if (this.playerX % 10 != 0 && this.playerX + 5 == this.lastBombX && this.playerY == this.lastBombY) {
                            openBottom = 1;
                            openTop = 1;
                        }
                        if ((this.powerups & 2) != 0) {
                            if (this.board[((this.playerY + 1) / 10) * 13 + col] < 64) {
                                openTop = 1;
                            }
                            if (this.board[rowBottom * 13 + col] < 64) {
                                openBottom = 1;
                            }
                        }
                        if ((this.powerups & 4) != 0) {
                            if (this.board[((this.playerY + 1) / 10) * 13 + col] < 128 && (this.board[((this.playerY + 1) / 10) * 13 + col] & 32) == 0) {
                                openTop = 1;
                            }
                            if (this.board[rowBottom * 13 + col] < 128 && (this.board[rowBottom * 13 + col] & 32) == 0) {
                                openBottom = 1;
                            }
                        }
                        if (this.board[rowTop * 13 + col] < 32) {
                            openTop = 1;
                        }
                        if (this.board[rowBottom * 13 + col] < 32) {
                            openBottom = 1;
                        }
                        if (openTop + openBottom == 2) {
                            this.prevX = this.playerX;
                            this.playerX += 5;
                            this.prevY = this.playerY;
                        } else if (openTop == 1 && openBottom == 0) {
                            this.prevX = this.playerX;
                            this.playerX += 5;
                            this.prevY = this.playerY;
                            this.playerY -= 5;
                        } else if (openTop == 0 && openBottom == 1) {
                            this.prevX = this.playerX;
                            this.playerX += 5;
                            this.prevY = this.playerY;
                            this.playerY += 5;
                        }
                    }
                    if ((this.keyState & FLAG_KEY_2) != 0 || (this.keyState & FLAG_KEY_UP_MIDP) != 0) {
                        // Up tests the row above the top edge, in the columns under the left edge
                        // (playerX + 1) and the right edge (playerX + 9).
                        int rowAbove = (this.playerY - 1) / 10;
                        int colLeft = (this.playerX + 1) / 10;
                        int openLeft = 0;
                        int openRight = 0;
                        this.playerDir = 0;
                        this.animFrame ^= 1;
                        if (this.playerY % 10 != 0 && this.playerX == this.lastBombX && this.playerY - 5 == this.lastBombY) {
                            openRight = 1;
                            openLeft = 1;
                        }
                        if ((this.powerups & 2) != 0) {
                            if (this.board[rowAbove * 13 + colLeft] < 64) {
                                openLeft = 1;
                            }
                            if (this.board[rowAbove * 13 + ((this.playerX + 9) / 10)] < 64) {
                                openRight = 1;
                            }
                        }
                        if ((this.powerups & 4) != 0) {
                            if (this.board[rowAbove * 13 + colLeft] < 128 && (this.board[rowAbove * 13 + colLeft] & 32) == 0) {
                                openLeft = 1;
                            }
                            if (this.board[rowAbove * 13 + ((this.playerX + 9) / 10)] < 128 && (this.board[rowAbove * 13 + ((this.playerX + 9) / 10)] & 32) == 0) {
                                openRight = 1;
                            }
                        }
                        if (this.board[rowAbove * 13 + colLeft] < 32) {
                            openLeft = 1;
                        }
                        if (this.board[rowAbove * 13 + ((this.playerX + 9) / 10)] < 32) {
                            openRight = 1;
                        }
                        if (openLeft + openRight == 2) {
                            this.prevX = this.playerX;
                            this.prevY = this.playerY;
                            this.playerY -= 5;
                        } else if (openLeft == 1 && openRight == 0) {
                            this.prevX = this.playerX;
                            this.playerX -= 5;
                            this.prevY = this.playerY;
                            this.playerY -= 5;
                        } else if (openLeft == 0 && openRight == 1) {
                            this.prevX = this.playerX;
                            this.playerX += 5;
                            this.prevY = this.playerY;
                            this.playerY -= 5;
                        }
                    }
                    if ((this.keyState & FLAG_KEY_8) != 0 || (this.keyState & FLAG_KEY_DOWN_MIDP) != 0) {
                        int colLeft = (this.playerX + 1) / 10;
                        int openLeft = 0;
                        int openRight = 0;
                        this.playerDir = 2;
                        this.animFrame ^= 1;
                        if (this.playerY % 10 != 0 && this.playerX == this.lastBombX && this.playerY + 5 == this.lastBombY) {
                            openRight = 1;
                            openLeft = 1;
                        }
                        if ((this.powerups & 2) != 0) {
                            // (playerY + 12) / 10 is the row the bottom edge enters: 20 gives 3,
                            // and 25 also gives 3.
                            if (this.board[((this.playerY + 10 + 2) / 10) * 13 + colLeft] < 64) {
                                openLeft = 1;
                            }
                            if (this.board[((this.playerY + 10 + 2) / 10) * 13 + ((this.playerX + 9) / 10)] < 64) {
                                openRight = 1;
                            }
                        }
                        if ((this.powerups & 4) != 0) {
                            if (this.board[((this.playerY + 10 + 2) / 10) * 13 + colLeft] < 128 && (this.board[((this.playerY + 10 + 2) / 10) * 13 + colLeft] & 32) == 0) {
                                openLeft = 1;
                            }
                            if (this.board[((this.playerY + 10 + 2) / 10) * 13 + ((this.playerX + 9) / 10)] < 128 && (this.board[((this.playerY + 10 + 2) / 10) * 13 + ((this.playerX + 9) / 10)] & 32) == 0) {
                                openRight = 1;
                            }
                        }
                        if (this.board[((this.playerY + 10 + 2) / 10) * 13 + colLeft] < 32) {
                            openLeft = 1;
                        }
                        if (this.board[((this.playerY + 10 + 2) / 10) * 13 + ((this.playerX + 9) / 10)] < 32) {
                            openRight = 1;
                        }
                        if (openLeft + openRight == 2) {
                            this.prevX = this.playerX;
                            this.prevY = this.playerY;
                            this.playerY += 5;
                        } else if (openLeft == 1 && openRight == 0) {
                            this.prevX = this.playerX;
                            this.playerX -= 5;
                            this.prevY = this.playerY;
                            this.playerY += 5;
                        } else if (openLeft == 0 && openRight == 1) {
                            this.prevX = this.playerX;
                            this.playerX += 5;
                            this.prevY = this.playerY;
                            this.playerY += 5;
                        }
                    }
                    // keyPressed must equal the fire or 5 flag exactly, so a press together with
                    // another new key lays no bomb. bombsPlaced caps the bombs out at once.
                    if ((this.keyPressed == FLAG_KEY_FIRE || this.keyPressed == FLAG_KEY_5) && this.bombsPlaced < this.maxBombs) {
                        // On each axis the bomb takes the player's position when aligned, or the
                        // previous one when between cells.
                        this.lastBombX = this.playerX % 10 == 0 ? this.playerX : this.prevX;
                        this.lastBombY = this.playerY % 10 == 0 ? this.playerY : this.prevY;
                        // Only a cell below 32 takes a bomb, so none is laid on a bomb or a block.
                        if (this.board[(this.lastBombY / 10) * 13 + (this.lastBombX / 10)] < 32) {
                            Blast b = new Blast(this.lastBombX, this.lastBombY, this.bombPower, (this.powerups & 1) == 1);
                            this.bombs.addElement(b);
                            this.bombsPlaced++;
                            // A bomb laid into a flame (8) is ignited at once, so it explodes on
                            // the next updateBombs.
                            if (this.board[(this.lastBombY / 10) * 13 + (this.lastBombX / 10)] == 8) {
                                igniteBomb(this.lastBombX / 10, this.lastBombY / 10);
                            }
                        }
                    }
                    // Runs on any frame with a key held, since a direction key may have moved the
                    // sprite.
                    if (this.keyState != 0) {
                        // repaint the cells the player moved over
                        int x = this.prevX > this.playerX ? this.playerX : this.prevX;
                        int y = this.prevY > this.playerY ? this.playerY : this.prevY;
                        // x / 10 * 10 rounds down to the cell origin, and the loops then cover the
                        // 2 by 2 cells the sprite can overlap.
                        int cellX = x / 10 * 10;
                        int cellY = y / 10 * 10;
                        for (int dy = 0; dy < 2; dy++) {
                            for (int dx = 0; dx < 2; dx++) {
                                if (cellY / 10 + dy < 10 && cellX / 10 + dx < 13) {
                                    int v = this.board[(cellY / 10) * 13 + (cellX / 10) + dy * 13 + dx];
                                    if (v == 64) {
                                        // Screen position is 10 × cell - 1 across and 10 × cell +
                                        // 9 down. This is the same mapping drawBoard uses as ((x -
                                        // 1) × 10) + 14 - 5.
                                        this.canvasGraphics.drawImage(this.images[5], ((cellX - 10) + (dx * 10) + 14) - 5, ((cellY - 10) + (dy * 10) + 36) - 17, 20);
                                    } else if (v == 0) {
                                        fillCell(this.canvasGraphics, ((cellX - 10) + (dx * 10) + 14) - 5, ((cellY - 10) + (dy * 10) + 36) - 17, 10, 10);
                                    }
                                }
                            }
                        }
                    }
                    // Moves a coordinate ending in 9 or 1 onto the 10-pixel grid, for example 19
                    // to 20 and 21 to 20.
                    if ((this.playerX + 1) % 10 == 0) {
                        this.playerX++;
                    }
                    if ((this.playerX - 1) % 10 == 0) {
                        this.playerX--;
                    }
                    if ((this.playerY + 1) % 10 == 0) {
                        this.playerY++;
                    }
                    if ((this.playerY - 1) % 10 == 0) {
                        this.playerY--;
                    }
                    int rx2 = this.playerX % 10 == 0 ? this.playerX : this.prevX;
                    int ry2 = this.playerY % 10 == 0 ? this.playerY : this.prevY;
                    // The cell under the player uses the same aligned-or-previous rule as bomb
                    // placement.
                    int cell2 = this.board[(ry2 / 10) * 13 + (rx2 / 10)];
                    // An item code (bit 16 without bit 8) is collected, and its low three bits
                    // give the effect: 1 bomb power up to 6, 2 bomb count up to 6, 3 powerups bit
                    // 1, 4 an extra life, 5 and 6 powerups bits 2 and 4.
                    if ((cell2 & 16) != 0 && (cell2 & 8) == 0) {
                        switch (cell2 & 7) {
                            case 1:
                                if (this.bombPower < 6) {
                                    this.bombPower++;
                                    break;
                                }
                                break;
                            case 2:
                                if (this.maxBombs < 6) {
                                    this.maxBombs++;
                                    break;
                                }
                                break;
                            case 3:
                                this.powerups |= 1;
                                break;
                            case 4:
                                this.lives++;
                                break;
                            case 5:
                                this.powerups |= 2;
                                break;
                            case 6:
                                this.powerups |= 4;
                                break;
                        }
                        // Removed from both arrays so the next grid copy does not bring it back.
                        this.grid[(ry2 / 10) * 13 + (rx2 / 10)] = 0;
                        this.board[(ry2 / 10) * 13 + (rx2 / 10)] = 0;
                        // itemTaken = 1 marks the item as collected. It stops the item being put
                        // back below and makes newLevel keep its position after a death. Level
                        // clear and the main menu reset it.
                        this.itemTaken = 1;
                        // playSound(5) also stops the loops. When sound 5 ends, soundStateChanged
                        // starts loop 6.
                        stopSounds();
                        Thread.sleep(500L);
                        playSound(5);
                    } else if ((cell2 & 8) != 0) {
                        setState(8);
                    }
                    this.timeLeft--;
                    // Running out of time kills the player in the same way as a hit.
                    if (this.timeLeft < 0) {
                        setState(8);
                    }
                    // Enemies move before the collision test, so contact is checked at their new
                    // cells.
                    moveEnemies();
                    checkCollisions();
                    // The item appears once the soft block over its cell is gone (board 0), and is
                    // put back each frame until collected. After it burns, itemType is 0 and this
                    // stops.
                    if (this.itemType != 0 && this.itemTaken == 0 && this.board[(this.itemY * 13) + this.itemX] == 0) {
                        this.grid[(this.itemY * 13) + this.itemX] = 16 + this.itemType;
                        this.board[(this.itemY * 13) + this.itemX] = 16 + this.itemType;
                    }
                    // In the same way, the door (2) comes back once the soft block over it
                    // has burned away.
                    if (this.board[(this.doorY * 13) + this.doorX] == 0) {
                        this.grid[(this.doorY * 13) + this.doorX] = 2;
                        this.board[(this.doorY * 13) + this.doorX] = 2;
                    }
                    // Redraws the inner 11 by 9 cells each frame except walls (128) and plain soft
                    // blocks (64), which stay as drawBoard left them. The fills and images drawn
                    // here cover last frame's sprites.
                    for (int y2 = 1; y2 < 10; y2++) {
                        int b2 = y2 * 13;
                        for (int x3 = 1; x3 < 12; x3++) {
                            int cell3 = this.board[b2 + x3];
                            // Values 0 and 1 are painted as floor. The other codes get their image
                            // below.
                            if (cell3 <= 1) {
                                fillCell(this.canvasGraphics, ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 10, 10);
                            }
                            if (cell3 != 128) {
                                if (cell3 == 8) {
                                    this.canvasGraphics.drawImage(this.images[4], ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 20);
                                } else if (cell3 == 2) {
                                    this.canvasGraphics.drawImage(this.images[8], ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 20);
                                } else if ((cell3 & 32) != 0) {
                                    fillCell(this.canvasGraphics, ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 10, 10);
                                    // Bomb codes 32 and 33 pick images 2 and 3. The code comes
                                    // from bit 4 of the bomb's timer, so the bomb alternates
                                    // between the two.
                                    this.canvasGraphics.drawImage(this.images[2 + (cell3 - 32)], ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 20);
                                } else if ((cell3 & 16) != 0) {
                                    if ((cell3 & 8) == 0) {
                                        // The item image is 8 + itemType, so itemType 1 to 6 uses
                                        // images 9 to 14. Image 15 is the burning item.
                                        this.canvasGraphics.drawImage(this.images[(9 + this.itemType) - 1], ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 20);
                                    } else {
                                        this.canvasGraphics.drawImage(this.images[15], ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 20);
                                    }
                                } else if (cell3 > 64 && cell3 < 128) {
                                    this.canvasGraphics.drawImage(this.images[6], ((x3 - 1) * 10) + 14 - 5, ((y2 - 1) * 10) + 36 - 17, 20);
                                }
                            }
                        }
                    }
                    // Enemies are drawn over the cells. A soft block in an enemy's previous cell
                    // is redrawn, because the play loop does not repaint soft blocks and the old
                    // sprite would stay on it.
                    for (int i3 = 0; i3 < 6; i3++) {
                        if (this.enemyState[i3] != 0) {
                            if (this.enemyState[i3] == 8) {
                                this.canvasGraphics.drawImage(this.images[23], (this.enemyX[i3] - 10) + 14 - 5, (this.enemyY[i3] - 10) + 36 - 17, 20);
                            } else {
                                // Living types 1 to 7 use images 16 to 22; dying enemies use 23.
                                this.canvasGraphics.drawImage(this.images[(16 + this.enemyState[i3]) - 1], (this.enemyX[i3] - 10) + 14 - 5, (this.enemyY[i3] - 10) + 36 - 17, 20);
                            }
                            if (this.board[(this.enemyPrevY[i3] / 10) * 13 + (this.enemyPrevX[i3] / 10)] == 64) {
                                this.canvasGraphics.drawImage(this.images[5], (this.enemyPrevX[i3] - 10) + 14 - 5, (this.enemyPrevY[i3] - 10) + 36 - 17, 20);
                            }
                        }
                    }
                    // The player is drawn last, over enemies and cells.
                    this.canvasGraphics.drawImage(this.images[24 + (this.playerDir * 3) + this.animFrame], (this.playerX - 10) + 14 - 5, (this.playerY - 10) + 36 - 17, 20);
                    drawHud(this.canvasGraphics);
                    break;
                }
                // Reached on a soft-key press or after hideNotify. The score is folded into the
                // high score and saved before the pause menu opens.
                this.paused = false;
                if (this.score > this.highScore) {
                    this.highScore = this.score;
                }
                this.storage.writeInt(4, this.highScore);
                setState(4);
                reset();
                repaint();
                serviceRepaints();
                break;
            case 4:
                // Draws the two entries 18 pixels apart on a black band in mid-screen, with a
                // white bar behind the entry at menuIndex.
                int top2 = (getHeight() / 2) - 12;
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.fillRect(0, top2 - 3, this.screenWidth, 36);
                this.canvasGraphics.setColor(255, 255, 255);
                this.canvasGraphics.fillRect(0, top2 + (this.menuIndex * 18), this.screenWidth, 12);
                this.canvasGraphics.drawImage(this.images[53], (this.screenWidth - this.images[53].getWidth()) / 2, top2, 20);
                this.canvasGraphics.drawImage(this.images[54], (this.screenWidth - this.images[54].getWidth()) / 2, top2 + 18, 20);
                repaint();
                serviceRepaints();
                if ((this.keyPressed & FLAG_KEY_2) == 0 && (this.keyPressed & FLAG_KEY_UP_MIDP) == 0) {
                    if ((this.keyPressed & FLAG_KEY_8) != 0 || (this.keyPressed & FLAG_KEY_DOWN_MIDP) != 0) {
                        this.menuIndex++;
                        if (this.menuIndex > 1) {
                            this.menuIndex = 0;
                        }
                    }
                } else {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 1;
                    }
                }
                if ((this.keyPressed & FLAG_KEY_FIRE) != 0 || (this.keyPressed & FLAG_KEY_5) != 0 || (this.keyPressed & FLAG_KEY_LEFT_COMMAND) != 0 || (this.keyPressed & FLAG_KEY_RIGHT_COMMAND) != 0) {
                    // Resume sets state directly instead of calling setState, which would stop the
                    // loops, start loop 0 and reset menuIndex. Playing currentSound keeps loop 6
                    // if it was on.
                    if (this.menuIndex == 0) {
                        this.state = 3;
                        playSound(this.currentSound);
                        drawBoard();
                        return;
                    }
                    // The second entry returns to the main menu, which drops the level arrays.
                    setState(0);
                    return;
                }
                return;
            default:
                break;
            // Level clear: image 57 stays for 50 frames, counted in menuIndex.
            case 6:
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.fillRect(14, 59, this.screenWidth - 28, 13);
                this.canvasGraphics.setColor(255, 255, 255);
                this.canvasGraphics.drawImage(this.images[57], (this.screenWidth - 39) / 2, 60, 20);
                this.menuIndex++;
                if (this.menuIndex == 50) {
                    this.level++;
                    this.itemTaken = 0;
                    // Time bonus: timeLeft rounded down to a multiple of 10, so 1234 frames left
                    // adds 1230.
                    this.score += (this.timeLeft / 10) * 10;
                    // After level 30 the game is complete. The per-level tables have 30 entries, 0
                    // to 29.
                    if (this.level == 30) {
                        setState(7);
                        return;
                    }
                    // Saves progress in slots 15 to 18, so Continue resumes at the next level with
                    // the same bombs and powerups.
                    System.arraycopy(this.grid, 0, this.board, 0, 143);
                    this.storage.writeInt(15, this.bombPower);
                    this.storage.writeInt(16, this.maxBombs);
                    this.storage.writeInt(17, this.level);
                    this.storage.writeInt(18, this.powerups);
                    setState(2);
                }
                break;
            case 7:
                setFillColor(0, 36, 170);
                fillCell(this.canvasGraphics, 0, 0, this.screenWidth, this.screenHeight);
                // Images 56 and 57 form a 65-pixel block centred on screen, with 57 right-aligned
                // in it. On a 128-pixel screen, 56 starts at 31 and 57 ends at 97.
                this.canvasGraphics.drawImage(this.images[56], (this.screenWidth - 65) / 2, 60, 20);
                this.canvasGraphics.drawImage(this.images[57], this.screenWidth - 39 - (this.screenWidth - 65) / 2, 60, 20);
                if ((this.keyPressed & FLAG_KEY_5) != 0 || (this.keyPressed & FLAG_KEY_FIRE) != 0) {
                    if (this.score > this.highScore) {
                        this.highScore = this.score;
                    }
                    this.storage.writeInt(4, this.highScore);
                    setState(0);
                }
                break;
            case 8:
                // Death: the player sprite turns through frame 0 of the four facings, one per
                // frame, for 32 frames of 50 ms sleep each.
                this.canvasGraphics.drawImage(this.images[24 + ((this.menuIndex & 3) * 3)], (this.playerX - 10) + 14 - 5, (this.playerY - 10) + 36 - 17, 20);
                this.menuIndex++;
                if (this.menuIndex == 32) {
                    this.lives--;
                    this.powerups = 0;
                    // With no extra lives collected, lives runs 2, 1, 0, so the third death leads
                    // to game over. The level reached is saved in slot 17 for Continue.
                    if (this.lives < 0) {
                        this.storage.writeInt(17, this.level);
                        setState(9);
                    } else {
                        // Otherwise setState(2) builds the same level again, and newLevel keeps
                        // the item if itemTaken is set.
                        setState(2);
                    }
                }
                Thread.sleep(50L);
                break;
            case 9:
                if (this.score > this.highScore) {
                    this.highScore = this.score;
                }
                this.storage.writeInt(4, this.highScore);
                setState(10);
                break;
            case 10:
                setFillColor(0, 0, 0);
                fillCell(this.canvasGraphics, 0, 0, this.screenWidth, this.screenHeight);
                this.canvasGraphics.drawImage(this.images[55], (this.screenWidth - 60) / 2, 12, 20);
                this.canvasGraphics.drawImage(this.images[49], (this.screenWidth - 112) / 2, 35, 20);
                // The six-digit high score and score end at ((width - 78) / 2) + width / 2 + 12,
                // which is 101 on a 128-pixel screen.
                drawNumber(this.canvasGraphics, (((this.screenWidth - 78) / 2) + (this.screenWidth / 2)) + 6 + 6, 34, this.highScore, 6);
                this.canvasGraphics.drawImage(this.images[37], (this.screenWidth - 80) / 2, 53, 20);
                drawNumber(this.canvasGraphics, (((this.screenWidth - 78) / 2) + (this.screenWidth / 2)) + 6 + 6, 52, this.score, 6);
                this.canvasGraphics.setColor(255, 255, 255);
                this.canvasGraphics.fillRect(0, 80 + (this.menuIndex * 20), this.screenWidth, 12);
                this.canvasGraphics.drawImage(this.images[53], (this.screenWidth - 54) / 2, 80, 20);
                this.canvasGraphics.drawImage(this.images[54], (this.screenWidth - 26) / 2, 100, 20);
                if ((this.keyPressed & FLAG_KEY_2) != 0 || (this.keyPressed & FLAG_KEY_UP_MIDP) != 0 || (this.keyPressed & FLAG_KEY_8) != 0 || (this.keyPressed & FLAG_KEY_DOWN_MIDP) != 0) {
                    // Any up or down key toggles between the two entries.
                    this.menuIndex ^= 1;
                }
                if ((this.keyPressed & FLAG_KEY_FIRE) != 0 || (this.keyPressed & FLAG_KEY_5) != 0 || (this.keyPressed & FLAG_KEY_LEFT_COMMAND) != 0 || (this.keyPressed & FLAG_KEY_RIGHT_COMMAND) != 0) {
                    // The first entry replays the same level with 2 lives and score 0.
                    if (this.menuIndex == 0) {
                        this.lives = 2;
                        this.score = 0;
                        this.powerups = 0;
                        setState(2);
                    } else {
                        if (this.score > this.highScore) {
                            this.highScore = this.score;
                        }
                        this.storage.writeInt(4, this.highScore);
                        setState(0);
                    }
                }
                Thread.sleep(100L);
                break;
        }
        repaint();
        serviceRepaints();
    }

    public void clearScreen() {
        this.canvasGraphics.setColor(0);
        this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * After super.paint, draws the main menu and help, or the options screen, straight onto g.
     * Every other state draws only into the buffer graphics from update.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (this.state == 0) {
            fillCell(g, 0, 0, this.screenWidth, this.screenHeight);
            int top2 = this.screenHeight - 16;
            g.drawImage(this.images[0], (this.screenWidth - this.images[0].getWidth()) / 2, 2, 20);
            // High score at the bottom: image 49 and six digits ending at x = 110.
            g.drawImage(this.images[49], 19, top2 + 1, 20);
            drawNumber(g, 110, top2, this.highScore, 6);
            // The four menu arrays match the index layouts that state 0 of update handles.
            if (this.savedLevel != 0) {
                if (this.noNetwork) {
                    drawMenu(g, 64, this.menuIndex, new String[]{this.strings.getString("game.continue"), this.strings.getString("game.start"), this.strings.getString("game.options"), this.strings.getString("game.instruction"), this.strings.getString("softkey.quit")});
                } else {
                    drawMenu(g, 64, this.menuIndex, new String[]{this.strings.getString("game.continue"), this.strings.getString("game.start"), this.strings.getString("game.options"), this.strings.getString("game.instruction"), this.strings.getString("highscore.send"), this.strings.getString("softkey.quit")});
                }
            } else if (this.noNetwork) {
                drawMenu(g, 64, this.menuIndex, new String[]{this.strings.getString("game.start"), this.strings.getString("game.options"), this.strings.getString("game.instruction"), this.strings.getString("softkey.quit")});
            } else {
                drawMenu(g, 64, this.menuIndex, new String[]{this.strings.getString("game.start"), this.strings.getString("game.options"), this.strings.getString("game.instruction"), this.strings.getString("highscore.send"), this.strings.getString("softkey.quit")});
            }
            if (this.helpOpen) {
                // The help box covers the menu with a three-layer frame and shows helpVisible
                // lines, 15 pixels apart, starting at helpScroll.
                int y = 19;
                int w = 4;
                int h = 3 + 12;
                g.setColor(0);
                g.fillRect(w - 2, y - 2, this.screenWidth - ((w - 2) * 2), this.screenHeight - ((y - 2) * 2) + 11);
                g.setColor(255, 255, 255);
                g.fillRect(w - 1, y - 1, this.screenWidth - ((w - 1) * 2), this.screenHeight - ((y - 1) * 2) + 11);
                g.setColor(100, 100, 200);
                g.fillRect(w, y, this.screenWidth - (w * 2), this.screenHeight - (y * 2) + 11);
                g.setColor(255, 255, 255);
                int y2 = y + 4;
                for (int i = 0; i < helpVisible; i++) {
                    if (helpScroll + i < helpText.length) {
                        g.drawString(helpText[helpScroll + i], this.screenWidth / 2, y2 + 2 + (i * h), 17);
                    }
                }
                // An up arrow appears when earlier lines exist and a down arrow when more lines
                // follow. Each arrow is three lines of shrinking length.
                if (helpScroll != 0 && helpText.length > helpVisible) {
                    g.drawLine((this.screenWidth / 2) - 2, ((y2 + 8) - 2) - 7, (this.screenWidth / 2) + 3, ((y2 + 8) - 2) - 7);
                    g.drawLine((this.screenWidth / 2) - 1, ((y2 + 8) - 3) - 7, (this.screenWidth / 2) + 2, ((y2 + 8) - 3) - 7);
                    g.drawLine(this.screenWidth / 2, ((y2 + 8) - 4) - 7, (this.screenWidth / 2) + 1, ((y2 + 8) - 4) - 7);
                }
                int y3 = y2 + 1;
                if (helpScroll < helpText.length - helpVisible) {
                    g.drawLine((this.screenWidth / 2) - 2, y3 + (h * helpVisible) + 2, (this.screenWidth / 2) + 3, y3 + (h * helpVisible) + 2);
                    g.drawLine((this.screenWidth / 2) - 1, y3 + (h * helpVisible) + 3, (this.screenWidth / 2) + 2, y3 + (h * helpVisible) + 3);
                    g.drawLine(this.screenWidth / 2, y3 + (h * helpVisible) + 4, (this.screenWidth / 2) + 1, y3 + (h * helpVisible) + 4);
                    return;
                }
                return;
            }
            return;
        }
        if (this.state == 1) {
            // Row images and their y positions. Row 0 is the heading and rows 1 to 5 the
            // selectable entries, so optionIndex + 1 picks the highlighted row.
            int[] imageIds = {65, 61, 62, 63, 64, 58};
            int[] yPositions = {10, 32, 49, 66, 83, 106};
            int count = imageIds.length;
            int[] widths = new int[count];
            for (int i2 = 0; i2 < count; i2++) {
                widths[i2] = this.images[imageIds[i2]].getWidth();
            }
            int left2 = 6 + 3;
            int h2 = this.images[imageIds[1]].getHeight();
            fillCell(g, 0, 0, this.screenWidth, this.screenHeight);
            g.setColor(10, 10, 25);
            g.fillRoundRect(left2, yPositions[1] - 6, this.screenWidth - (left2 * 2), (yPositions[count - 1] + h2 + 4) - (yPositions[1] - 6), 6, 6);
            g.setColor(255, 255, 255);
            g.fillRect(left2, yPositions[this.optionIndex + 1], this.screenWidth - (left2 * 2), h2);
            for (int i3 = 0; i3 < count; i3++) {
                g.drawImage(this.images[imageIds[i3]], left2 + 1 + 3, yPositions[i3], 20);
            }
            // The on and off images, 59 and 60, for the four toggles go at x = 97.
            int xPos = 91 + 6;
            if (this.soundOn) {
                g.drawImage(this.images[59], xPos, yPositions[1], 20);
            } else {
                g.drawImage(this.images[60], xPos, yPositions[1], 20);
            }
            if (this.vibraOn) {
                g.drawImage(this.images[59], xPos, yPositions[2], 20);
            } else {
                g.drawImage(this.images[60], xPos, yPositions[2], 20);
            }
            if (this.lightsOn) {
                g.drawImage(this.images[59], xPos, yPositions[3], 20);
            } else {
                g.drawImage(this.images[60], xPos, yPositions[3], 20);
            }
            if (this.hardMode == 1) {
                g.drawImage(this.images[59], xPos, yPositions[count - 2], 20);
            } else {
                g.drawImage(this.images[60], xPos, yPositions[count - 2], 20);
            }
        }
    }

    /**
     * Draws exactly digits digits with leading zeros, 6 pixels apart. num 42 with 3 digits ending
     * at 100 puts 2 at 94, 4 at 88 and 0 at 82. Higher digits that do not fit are dropped, so 1234
     * in 3 digits shows 234.
     */
    private void drawNumber(Graphics g, int x, int y, int num, int digits) {
        // digits are drawn right to left, ending at x
        while (digits > 0) {
            Image numImg = this.images[39 + (num % 10)];
            x -= 6;
            g.drawImage(numImg, x, y + 1, 20);
            num /= 10;
            digits--;
        }
    }

    /**
     * Top bar: image 30 (the same index as the down-facing player frame), lives, score and time.
     * Bottom bar: level, bomb power beside item image 9, bomb count beside image 10, and image 11
     * when powerups bit 1 is set. d = -6 shifts everything left.
     */
    private void drawHud(Graphics g) {
        int y = 1;
        int y2 = 114;
        int d = -6;
        g.setColor(0);
        g.fillRect(10 + d, y + 1, 120, 12);
        g.fillRect(10 + d, y2, 120, 12);
        g.drawImage(this.images[30], 11 + d, y + 2, 20);
        g.drawImage(this.images[36], 20 + d, y + 1, 20);
        drawNumber(g, 31 + d, y, this.lives, 1);
        g.drawImage(this.images[37], 39 + d, y + 1, 20);
        g.fillRect(52 + d, y + 1, 30, 12);
        drawNumber(g, 94 + d, y, this.score, 6);
        g.drawImage(this.images[38], 101 + d, y + 1, 20);
        g.drawImage(this.images[36], 105 + d, y + 1, 20);
        drawNumber(g, 128 + d, y, this.timeLeft / 10, 3);
        g.drawImage(this.images[50], 13 + d, y2, 20);
        drawNumber(g, 64 + d, y2 - 1, this.level + 1, 2);
        g.drawImage(this.images[9], 70 + d, y2 + 1, 20);
        drawNumber(g, 88 + d, y2 - 1, this.bombPower, 1);
        g.drawImage(this.images[10], 92 + d, y2 + 1, 20);
        drawNumber(g, 110 + d, y2 - 1, this.maxBombs, 1);
        if ((this.powerups & 1) == 1) {
            g.drawImage(this.images[11], 114 + d + 1, y2 + 1, 20);
        }
    }

    /**
     * Full redraw: background image 1, every inner cell including soft blocks, then enemies,
     * player and HUD. Used at level start and on resume, while play frames redraw only cells that
     * change.
     */
    public void drawBoard() {
        this.canvasGraphics.setColor(0);
        this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.canvasGraphics.drawImage(this.images[1], 0, 0, 20);
        for (int y = 1; y < 10; y++) {
            int b = y * 13;
            for (int x = 1; x < 12; x++) {
                int cell = this.board[b + x];
                if (cell <= 1) {
                    fillCell(this.canvasGraphics, ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 10, 10);
                }
                if (cell != 128) {
                    if (cell == 8) {
                        this.canvasGraphics.drawImage(this.images[4], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                    } else if (cell == 2) {
                        this.canvasGraphics.drawImage(this.images[8], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                    } else if (cell == 64) {
                        this.canvasGraphics.drawImage(this.images[5], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                    } else if (cell > 64 && cell < 128) {
                        this.canvasGraphics.drawImage(this.images[6], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                    } else if ((cell & 32) != 0) {
                        fillCell(this.canvasGraphics, ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 10, 10);
                        this.canvasGraphics.drawImage(this.images[2 + (cell - 32)], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                    } else if ((cell & 16) != 0) {
                        if ((cell & 8) == 0) {
                            this.canvasGraphics.drawImage(this.images[(9 + this.itemType) - 1], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                        } else {
                            this.canvasGraphics.drawImage(this.images[15], ((x - 1) * 10) + 14 - 5, ((y - 1) * 10) + 36 - 17, 20);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            if (this.enemyState[i] != 0) {
                if (this.enemyState[i] == 8) {
                    this.canvasGraphics.drawImage(this.images[23], (this.enemyX[i] - 10) + 14 - 5, (this.enemyY[i] - 10) + 36 - 17, 20);
                } else {
                    this.canvasGraphics.drawImage(this.images[(16 + this.enemyState[i]) - 1], (this.enemyX[i] - 10) + 14 - 5, (this.enemyY[i] - 10) + 36 - 17, 20);
                    if (this.board[(this.enemyPrevY[i] / 10) * 13 + (this.enemyPrevX[i] / 10)] == 64) {
                        this.canvasGraphics.drawImage(this.images[5], (this.enemyPrevX[i] - 10) + 14 - 5, (this.enemyPrevY[i] - 10) + 36 - 17, 20);
                    }
                }
            }
        }
        this.canvasGraphics.drawImage(this.images[24 + (this.playerDir * 3) + this.animFrame], (this.playerX - 10) + 14 - 5, (this.playerY - 10) + 36 - 17, 20);
        drawHud(this.canvasGraphics);
    }

    /**
     * Advances the burning item and every bomb timer by one frame.
     */
    public void updateBombs() {
        // Counts down an item that a blast has hit (bits 16 and 8 both set). When the low three
        // bits reach 0, the item is removed and itemType is set to 0. Once itemType is 0, the
        // revealed-item block in the play frame never puts it back.
        if ((this.grid[(this.itemY * 13) + this.itemX] & 16) != 0 && (this.grid[(this.itemY * 13) + this.itemX] & 8) != 0) {
            this.grid[(this.itemY * 13) + this.itemX]--;
            if ((this.grid[(this.itemY * 13) + this.itemX] & 7) == 0) {
                this.grid[(this.itemY * 13) + this.itemX] = 0;
                this.board[(this.itemY * 13) + this.itemX] = 0;
                this.itemType = 0;
            }
        }
        if (this.bombs.isEmpty()) {
            return;
        }
        // Walks backwards, so removeElementAt never moves an element the loop has not yet reached.
        for (int i2 = this.bombs.size() - 1; i2 >= 0; i2--) {
            Blast b = (Blast) this.bombs.elementAt(i2);
            if (!b.exploding) {
                b.timer--;
                // Bombs waiting for a trigger count down past 0 without exploding, until
                // triggerBombs or igniteBomb sets them off.
                if (!b.remote && b.timer == 0) {
                    b.exploding = true;
                    // The count is freed as the explosion starts, so a new bomb can be laid during
                    // the 6 flame frames.
                    this.bombsPlaced--;
                    b.timer = 6;
                    stopSounds();
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {
                    }
                    playSound(4);
                }
            } else {
                b.timer--;
                if (b.timer == 0) {
                    this.bombs.removeElementAt(i2);
                }
            }
        }
    }

    /**
     * Sets off only the first waiting bomb flagged for triggering, which is the oldest since bombs
     * are kept in laying order. Its flames run for 6 frames.
     */
    public void triggerBombs() {
        if (this.bombs.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.bombs.size(); i++) {
            Blast b = (Blast) this.bombs.elementAt(i);
            if (!b.exploding && b.remote) {
                b.remote = false;
                b.exploding = true;
                this.bombsPlaced--;
                b.timer = 6;
                stopSounds();
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                }
                playSound(4);
                return;
            }
        }
    }

    /**
     * First writes every bomb into board: 8 while exploding, otherwise 32 or 33 from timer bit 4,
     * which flips every 4 frames. Then each exploding bomb spreads up, down, left and right for
     * power cells, or until a cell stops it. Power 2 on open floor reaches two cells each way.
     */
    private void updateExplosions() {
        if (this.bombs.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.bombs.size(); i++) {
            Blast blast = (Blast) this.bombs.elementAt(i);
            int bx = blast.x / 10;
            int by = blast.y / 10;
            if (blast.exploding) {
                this.board[(by * 13) + bx] = 8;
            } else {
                this.board[(by * 13) + bx] = 32 + ((blast.timer & 4) >> 2);
            }
        }
        // Spreading runs on each of the 6 flame frames, writing the flames again into the board
        // just rebuilt from grid.
        for (int i2 = this.bombs.size() - 1; i2 >= 0; i2--) {
            Blast bomb = (Blast) this.bombs.elementAt(i2);
            if (bomb.exploding) {
                int range = bomb.power;
                int bx2 = bomb.x / 10;
                int by2 = bomb.y / 10;
                int step = 1;
                while (step <= range && !spreadBlast(bx2, by2 - step)) {
                    step++;
                }
                int step2 = 1;
                while (step2 <= range && !spreadBlast(bx2, by2 + step2)) {
                    step2++;
                }
                int step3 = 1;
                while (step3 <= range && !spreadBlast(bx2 - step3, by2)) {
                    step3++;
                }
                int step4 = 1;
                while (step4 <= range && !spreadBlast(bx2 + step4, by2)) {
                    step4++;
                }
            }
        }
    }

    // returns true when the blast stops at this cell
    private boolean spreadBlast(int bx, int by) {
        // A bomb is ignited and stops the blast. Cells below 32 become flame 8 and let it pass. A
        // wall (128) stops it. A soft block 64 starts burning at 71 and stops it. An item becomes
        // burning item 31 and stops it. A cell already burning only stops it.
        int cell = (by * 13) + bx;
        if ((this.board[cell] & 32) != 0) {
            igniteBomb(bx, by);
            return true;
        }
        if ((this.board[cell] & 16) == 0) {
            if (this.board[cell] < 32) {
                this.board[cell] = 8;
                return false;
            } else if (this.board[cell] == 128) {
                return true;
            } else {
                if ((this.board[cell] & 64) == 0) {
                    return false;
                }
                if (this.board[cell] == 64) {
                    // Writing grid as well makes the burn outlast the rebuild of board, and the
                    // countdown in update later clears it.
                    this.board[cell] = 71;
                    this.grid[cell] = 71;
                }
                return true;
            }
        } else if ((this.board[cell] & 8) == 0) {
            this.board[cell] = 31;
            this.grid[cell] = 31;
            return true;
        } else {
            return true;
        }
    }

    /**
     * Finds the bomb at this cell, clears its trigger flag and sets its timer to 1. A bomb not yet
     * exploding therefore goes off on the next updateBombs.
     */
    private void igniteBomb(int bx, int by) {
        int x = bx * 10;
        int y = by * 10;
        for (int i = 0; i < this.bombs.size(); i++) {
            Blast b = (Blast) this.bombs.elementAt(i);
            if (b.x == x && b.y == y) {
                b.remote = false;
                b.timer = 1;
                return;
            }
        }
    }

    /**
     * Once per frame, each living enemy counts down its timer and steps one whole cell when the
     * timer drops below 0. Dying enemies count down to 0 and then free their slot.
     */
    public void moveEnemies() throws Exception {
        int[] dirX = {0, 1, 0, -1};
        int[] dirUp = {1, 0, -1, 0};
        // Holds up to seven entries: four directions, each listed twice except the current one.
        int[] enemyDirs = new int[7];
        for (int i = 0; i < 6; i++) {
            if (this.enemyState[i] != 0) {
                if (this.enemyState[i] == 8) {
                    this.enemyTimer[i]--;
                    if (this.enemyTimer[i] == 0) {
                        this.enemyState[i] = 0;
                    }
                } else {
                    this.enemyTimer[i]--;
                    if (this.enemyTimer[i] < 0) {
                        int validEnemyInt = 0;
                        int ex = this.enemyX[i] / 10;
                        int ey = this.enemyY[i] / 10;
                        if (this.enemyTurn[i] == 0) {
                            // collect open directions, weighting those other than the current one twice
                            if (ey > 0 && (this.board[((ey - 1) * 13) + ex] < 32 || (this.board[((ey - 1) * 13) + ex] == 64 && (this.enemyState[i] == 4 || this.enemyState[i] == 6 || this.enemyState[i] == 7)))) {
                                enemyDirs[validEnemyInt] = 0;
                                validEnemyInt++;
                                if (this.enemyDir[i] != 0) {
                                    enemyDirs[validEnemyInt] = 0;
                                    validEnemyInt++;
                                }
                            }
                            if (ex < 12 && (this.board[(ey * 13) + ex + 1] < 32 || (this.board[(ey * 13) + ex + 1] == 64 && (this.enemyState[i] == 4 || this.enemyState[i] == 6 || this.enemyState[i] == 7)))) {
                                enemyDirs[validEnemyInt] = 1;
                                validEnemyInt++;
                                if (this.enemyDir[i] != 1) {
                                    enemyDirs[validEnemyInt] = 1;
                                    validEnemyInt++;
                                }
                            }
                            if (ey < 9 && (this.board[((ey + 1) * 13) + ex] < 32 || (this.board[((ey + 1) * 13) + ex] == 64 && (this.enemyState[i] == 4 || this.enemyState[i] == 6 || this.enemyState[i] == 7)))) {
                                enemyDirs[validEnemyInt] = 2;
                                validEnemyInt++;
                                if (this.enemyDir[i] != 2) {
                                    enemyDirs[validEnemyInt] = 2;
                                    validEnemyInt++;
                                }
                            }
                            if (ex > 0 && (this.board[(ey * 13) + ex - 1] < 32 || (this.board[(ey * 13) + ex - 1] == 64 && (this.enemyState[i] == 4 || this.enemyState[i] == 6 || this.enemyState[i] == 7)))) {
                                enemyDirs[validEnemyInt] = 3;
                                validEnemyInt++;
                                if (this.enemyDir[i] != 3) {
                                    enemyDirs[validEnemyInt] = 3;
                                    validEnemyInt++;
                                }
                            }
                            // randomInt(count - 1) picks an index from 0 to count - 2. Example:
                            // current direction 0 with up and right open gives [0, 1, 1], and
                            // index 0 or 1 means up or right. With one entry the index is 0. With
                            // none, index 0 holds whatever is already there, and the move test
                            // decides.
                            this.enemyDir[i] = enemyDirs[randomInt(validEnemyInt - 1)];
                            // The enemy then keeps this direction for 1 to 4 steps.
                            this.enemyTurn[i] = randomInt(4) + 1;
                        }
                        int nx = ex + dirX[this.enemyDir[i]];
                        // ny subtracts dirUp, so direction 0 is up (row - 1), 1 right, 2 down and
                        // 3 left.
                        int ny = ey + (dirUp[this.enemyDir[i]] * -1);
                        // Leaving the 13 by 10 area, or meeting a closed cell, sets enemyTurn to 0
                        // so a new direction is chosen. The timer stays below 0, so that happens
                        // next frame.
                        if (nx < 0 || nx > 12 || ny < 0 || ny > 9) {
                            this.enemyTurn[i] = 0;
                        } else {
                            if (this.board[(ny * 13) + nx] < 32 || (this.board[(ny * 13) + nx] == 64 && (this.enemyState[i] == 4 || this.enemyState[i] == 6 || this.enemyState[i] == 7))) {
                                this.enemyPrevX[i] = this.enemyX[i];
                                this.enemyPrevY[i] = this.enemyY[i];
                                this.enemyX[i] = nx * 10;
                                this.enemyY[i] = ny * 10;
                                this.enemyTurn[i]--;
                                // A type steps every 11 - type frames, because timer 10 - type
                                // counts down and the move waits for it to drop below 0. Type 1
                                // steps every 10 frames, type 7 every 4.
                                this.enemyTimer[i] = 10 - this.enemyState[i];
                            } else {
                                this.enemyTurn[i] = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kills enemies standing in flame or in burning blocks, and ends the player's life on contact.
     * Contact returns before the remaining enemies are checked.
     */
    public void checkCollisions() throws Exception {
        int comboKills = 0;
        int deadEnemies = 0;
        for (int i = 0; i < 6; i++) {
            if (this.enemyState[i] != 0 && this.enemyState[i] != 8) {
                // Contact means less than 10 pixels apart on both axes.
                if (Math.abs(this.playerX - this.enemyX[i]) < 10 && Math.abs(this.playerY - this.enemyY[i]) < 10) {
                    setState(8);
                    return;
                } else if ((this.board[((this.enemyY[i] / 10) * 13) + (this.enemyX[i] / 10)] & 8) != 0 || (this.board[((this.enemyY[i] / 10) * 13) + (this.enemyX[i] / 10)] > 64 && this.board[((this.enemyY[i] / 10) * 13) + (this.enemyX[i] / 10)] < 128)) {
                    // Points come from the level's table entry, doubled for each earlier kill in
                    // the same frame. Three kills at once on the first level give 100 + 200 + 400
                    // = 700.
                    this.score += new int[]{100, 100, 150, 150, 200, 200, 250, 250, 300, 300, 300, 400, 400, 500, 500, 600, 600, 700, 700, 700, 800, 800, 1000, 1000, 1500, 1500, 2000, 2000, 3000, 3000}[this.level] << comboKills;
                    comboKills++;
                    this.enemyState[i] = 8;
                    // The dying sprite stays for 7 frames, counted in moveEnemies.
                    this.enemyTimer[i] = 7;
                }
            } else {
                deadEnemies++;
            }
        }
        // A level is cleared only when all six enemy slots are empty or dying and the player
        // stands on the uncovered door (value 2).
        if (deadEnemies == 6 && this.board[((this.playerY / 10) * 13) + (this.playerX / 10)] == 2) {
            setState(6);
        }
    }

    /**
     * Builds a level from mapTemplate into grid, using board as scratch space for lists of cell
     * indices. The caller copies grid into board afterwards.
     */
    public void newLevel() {
        System.arraycopy(this.mapTemplate, 0, this.grid, 0, 143);
        // scatter 45 soft blocks on free cells
        int i = 0;
        // Positions cover columns 1 to 11 and rows 1 to 9. The loop keeps drawing until 45 free
        // cells have been filled.
        while (i < 45) {
            int x = randomInt(11) + 1;
            int y = randomInt(9) + 1;
            if (this.grid[(y * 13) + x] == 0) {
                this.grid[(y * 13) + x] = 64;
                i++;
            }
        }
        int blockCount = 0;
        for (int i2 = 0; i2 < 143; i2++) {
            if (this.grid[i2] == 64) {
                this.board[blockCount] = i2;
                blockCount++;
            }
        }
        // The door and the item are both hidden under soft blocks. The loop below keeps
        // drawing until it finds a block other than the door's.
        int doorIndex = this.board[randomInt(blockCount - 1)];
        this.doorX = doorIndex % 13;
        this.doorY = doorIndex / 13;
        // While itemTaken is non-zero, the item position and type from before are kept, so an item
        // the player has already collected does not come back after a death.
        if (this.itemTaken == 0) {
            int[] levelItems = {1, 2, 3, 5, 4, 2, 3, 4, 1, 2, 1, 6, 1, 2, 4, 5, 1, 2, 3, 4, 1, 2, 3, 6, 1, 2, 4, 5, 1, 2};
            int itemIndex = doorIndex;
            while (itemIndex == (this.doorY * 13) + this.doorX) {
                itemIndex = this.board[randomInt(blockCount - 1)];
            }
            this.itemX = itemIndex % 13;
            this.itemY = itemIndex / 13;
            // levelItems, enemyCounts and enemyStates each have 30 entries, one per level. Level 30
            // ends the game in state 6 before any of them is read with that index.
            this.itemType = levelItems[this.level];
        }
        for (int i3 = 0; i3 < 6; i3++) {
            this.enemyState[i3] = 0;
        }
        int freeCount = 0;
        for (int i4 = 0; i4 < 143; i4++) {
            if (this.grid[i4] == 0) {
                this.board[freeCount] = i4;
                freeCount++;
            }
        }
        int[] enemyCounts = {3, 4, 4, 5, 3, 4, 4, 5, 3, 4, 5, 4, 5, 3, 4, 4, 5, 3, 4, 5, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6};
        int[] enemyStates = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6};
        // Levels place 3 to 6 enemies of type enemyStates + 1, from type 1 on the first levels up
        // to 7 on the last.
        for (int i5 = 0; i5 < enemyCounts[this.level]; i5++) {
            // keep enemies away from the player's start corner
            int cell = this.board[randomInt(freeCount - 1)];
            while (true) {
                int cx = cell;
                // Cells in columns 0 to 4 and rows 0 to 4 are drawn again. The player starts at
                // pixel (10, 10), which is cell (1, 1).
                if (cx % 13 < 5 && cx / 13 < 5) {
                    cell = this.board[randomInt(freeCount - 1)];
                } else {
                    this.enemyX[i5] = (cx % 13) * 10;
                    this.enemyPrevX[i5] = this.enemyX[i5];
                    this.enemyY[i5] = (cx / 13) * 10;
                    this.enemyPrevY[i5] = this.enemyY[i5];
                    this.enemyState[i5] = enemyStates[this.level] + 1;
                    this.enemyTimer[i5] = 0;
                    this.enemyDir[i5] = 0;
                    this.enemyTurn[i5] = 0;
                    break;
                }
            }
        }
        // The player starts at cell (1, 1) facing down, with no bombs out and 2000 frames of time.
        this.prevY = 10;
        this.prevX = 10;
        this.playerY = 10;
        this.playerX = 10;
        this.playerDir = 2;
        this.bombsPlaced = 0;
        this.timeLeft = 2000;
    }

    /**
     * Does the entry work for a state, then stores it and sets menuIndex to 0, which several
     * states reuse as a frame counter. The loops are stopped first for any state except 13.
     */
    public void setState(int newState) throws Exception {
        if (newState != 13) {
            stopSounds();
        }
        switch (newState) {
            case 0:
                // The main menu drops the level arrays, the bombs and the collected-item flag, so
                // the next game is built fresh.
                clearScreen();
                this.helpOpen = false;
                helpScroll = 0;
                this.grid = null;
                this.board = null;
                this.bombs.removeAllElements();
                this.itemTaken = 0;
                setFillColor(0, 36, 170);
                break;
            case 1:
                fillCell(this.canvasGraphics, 0, 0, this.screenWidth, this.screenHeight);
                // Options returns early, skipping the shared tail, and sets the same two fields
                // itself.
                this.state = newState;
                this.menuIndex = 0;
                return;
            case 2:
                setFillColor(4, 255, 0);
                // Each level gets a fresh grid and board. newLevel fills grid, and sound 1 plays
                // before play starts.
                this.grid = new int[143];
                this.board = new int[143];
                newLevel();
                playSound(1);
                this.bombs.removeAllElements();
                break;
            case 3:
                playSound(0);
                break;
            case 6:
                stopSounds();
                // currentSound is set to 0, so resuming later uses loop 0. Sound 2 plays between
                // the two pauses.
                this.currentSound = 0;
                Thread.sleep(500L);
                playSound(2);
                Thread.sleep(1000L);
                this.bombs.removeAllElements();
                break;
            case 7:
                // state 6 has already raised level to 30, so slot 17 gets 29 and Continue replays
                // the last level.
                this.storage.writeInt(17, this.level - 1);
                this.bombs.removeAllElements();
                break;
            case 8:
                stopSounds();
                Thread.sleep(200L);
                vibrate(100);
                Thread.sleep(50L);
                this.currentSound = 0;
                playSound(3);
                this.bombs.removeAllElements();
                break;
        }
        this.state = newState;
        this.menuIndex = 0;
    }

    /**
     * Event 1 is the stopped event in the Sound API. When sound 5 stops, loop 6 begins.
     */
    public void soundStateChanged(Sound s, int event) {
        if (s == this.sounds[5] && event == 1) {
            playSound(6);
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. During play it sets paused, so the next
     * frame takes the pause path.
     */
    public void hideNotify() {
        if (this.state == 3) {
            this.paused = true;
        }
    }

    public void setFillColor(int r, int g, int b) {
        this.fillR = r;
        this.fillG = g;
        this.fillB = b;
    }

    public void fillCell(Graphics g, int x, int y, int w, int h) {
        g.setColor(this.fillR, this.fillG, this.fillB);
        g.fillRect(x, y, w, h);
    }

    /**
     * Reads a whole application resource into a byte array, 1 KB at a time.
     */
    private byte[] readResource(String name) throws IOException {
        InputStream is = getClass().getResourceAsStream(name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int bytesRead = -1;
        while (true) {
            bytesRead = is.read(buf);
            if (bytesRead != -1) {
                baos.write(buf, 0, bytesRead);
            } else {
                is.close();
                return baos.toByteArray();
            }
        }
    }

    /**
     * Stops only the two background loops; one-shot effects play on. Does nothing while sound is
     * off.
     */
    public void stopSounds() {
        if (!this.soundOn) {
            return;
        }
        try {
            this.sounds[0].stop();
        } catch (Exception e) {
        }
        try {
            this.sounds[6].stop();
        } catch (Exception e2) {
        }
    }

    /**
     * Sound 4 stops the loops, plays once and resets soundTicks. Sounds 1, 2, 3 and 5 play once
     * and become lastSoundId; 5 also stops the loops and makes 6 the current loop. Ids 0 and 6 use
     * play(0).
     */
    public void playSound(int id) {
        if (!this.soundOn) {
            return;
        }
        try {
            if (id == 4) {
                stopSounds();
                this.sounds[4].play(1);
                this.soundTicks = 0;
            } else if (id != 0 && id != 6) {
                if (id == 5) {
                    stopSounds();
                    Thread.sleep(10L);
                    this.currentSound = 6;
                }
                this.sounds[id].play(1);
                this.soundTicks = 0;
                this.lastSoundId = id;
            } else {
                // looping background tunes
                if (this.lastSoundId != 3) {
                    this.sounds[id].play(0);
                }
                this.currentSound = id;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a new thread and vibrates at level 100 for ms milliseconds, but only if vibration is
     * on.
     */
    private void vibrate(final int ms) {
        new Thread() {
            public void run() {
                try {
                    if (BombermanCanvas.this.vibraOn) {
                        DeviceControl.startVibra(100, ms);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }
}
