/**
 * Holds one tile's grid position, index and visible and dirty state.
 */
public class Tile {

	public int size = 20;
	public int index;
	public boolean visible, dirty;
	public int x, y;


	public Tile (int x, int y, int index, boolean v) {
		this.index = index;
		visible = v;
		dirty = false;
		this.x = x;
		this.y = y;
	}

}
