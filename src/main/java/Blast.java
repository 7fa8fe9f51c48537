/**
 * A bomb on the board: its cell position in pixels, its reach, and its timer, which counts the
 * fuse down in play frames and then the frames of its explosion.
 */
public class Blast {

	/**
	 * Cell coordinates times 10, as the tests read them: the cell (1,3) is x 10, y 30.
	 */
	public int x, y;
	public int power;
	// the fuse: play frames from drop to burst
	public int timer = 30;
	/**
	 * A remote bomb waits for * or # instead of its fuse, as ItemsTest drives it.
	 */
	public boolean remote;
	public boolean exploding = false;

	public Blast (int x, int y, int power, boolean remote) {
		this.x = x;
		this.y = y;
		this.power = power;
		this.remote = remote;
	}
}
