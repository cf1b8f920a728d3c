package unnamed;

import javax.microedition.lcdui.Graphics;

// abstract representation of an item in a list,
// which can be displayed on the screen
public abstract class ListItem {


	/**
	 * TextRow stores its long id here narrowed to int.
	 */
	public int id;


	/**
	 * Returns whether the content needs to scroll. ItemList keeps animating only while the focused
	 * item returns true.
	 */
	public abstract boolean draw(Graphics g, int x, int y, int width, int tick,
			boolean selected, boolean topBorderDrawn);


	/**
	 * Returns the height of this row.
	 * 
	 * @return height
	 */
	public abstract int getHeight();

}
