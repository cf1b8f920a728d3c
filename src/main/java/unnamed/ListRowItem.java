/*
 * A list row that draws a label, with an optional icon on the left and optional action text on the
 * right, over a background and border whose colours change when the cursor is on it. The
 * constructor fixes the row height from the bold font and the icon. When the row has focus and its
 * label is wider than the space, draw scrolls the label sideways by the caller's scroll value. It
 * then returns true so the caller keeps advancing that value.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListRowItem extends ListItem {

	/**
	 * The taller of font height plus 5 and icon height plus 2. For example, a 16-pixel font gives
	 * 21, and a 24-pixel icon gives 26, so the row is 26 high.
	 */
	private final int rowHeight;


    /**
     * Measured once from the label in the constructor and used as the scroll period in draw.
     */
    private int textWidth;
    private static final Font font = Fonts.boldFont;

	public ListRowItem(String label, String actionText, Image icon, int id, boolean selectable) {
		this.label = label;
		this.actionText = actionText;
		this.icon = icon;
		this.id = id;
		// calc height
		rowHeight = Math.max(font.getHeight() + 5, icon != null ? icon.getHeight() + 2 : 0);
        // calc width
        textWidth = font.stringWidth(label);

	}

	public String label;
	public String actionText;
	public Image icon;


	
    private static final int SPACING = 25;
	
	public final boolean draw(Graphics g, int x, int y, int w, int scrollValue, boolean cursorIsOnItem, boolean topBorderDrawn) {

        // Wraps the scroll offset into one period of text plus gap. With textWidth 100 the period
        // is 125, so a scroll value of 130 becomes 5.
        scrollValue %= textWidth + SPACING;

		// top line
		if(topBorderDrawn) {
			g.setColor(0xF9B242);
			g.drawLine(x, y - 1, w, y - 1);
		}
		g.setColor(0xffffff);
		// The white line goes at y, then y steps down one pixel so the background starts below it.
		g.drawLine(x, y, w, y++);

		
		/***** Background *****/
		
		g.setColor(cursorIsOnItem ? 0xF8D583 : 0xFEF3E6);
		g.fillRect(x, y, w, rowHeight - 2);
		// y now sits on the bottom border, and the icon and text below are placed relative to it.
		y += rowHeight - 2;
		
		/***** Bottom-border *****/
		g.setColor(cursorIsOnItem ? 0x73AD4E : 0xF9B242);
		g.drawLine(x, y, w, y);
		
		// icon
		if(icon != null)
			g.drawImage(icon, x + 11, y - rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		// label
		int labelWidth;
		int padding;
		boolean needsScroll = false;
		if(actionText != null) {
			// action-text (black)
			g.setColor(0x000000);
			g.setFont(font);
			g.drawString(actionText, w - 20, y - 3, Graphics.HCENTER | Graphics.BOTTOM);
			
			// separator-line
			g.setColor(0xffffff);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(w - 40, y - rowHeight + 2, w - 40, y - 1);
			g.setStrokeStyle(Graphics.SOLID);

			padding = 40;
		} else {
			padding = 3;
		}
		
		// The space left for the label: the right side loses 40 pixels when there is action text
		// (the separator is at w - 40) or 3 pixels otherwise, and the left loses the text start,
		// 23 with an icon or 5 without.
		labelWidth = x + w - padding - (icon == null ? 5 : 23);
		
		// label-text
		int origX = g.getClipX();
		int origY = g.getClipY();
		int origWidth = g.getClipWidth();
		int origHeight = g.getClipHeight();
		if(cursorIsOnItem)
			g.setClip(icon == null ? 5 : 23, y - rowHeight + 1, labelWidth, rowHeight);

		g.setColor(0x000000);
		g.setFont(font);


			// Unfocused rows do not scroll; their label is cut to fit labelWidth.
			if(!cursorIsOnItem) {
				g.drawString(TextUtil.truncate(label, font, labelWidth), icon == null ? 5 : 23, y - 3, Graphics.LEFT | Graphics.BOTTOM);
			} else {
				needsScroll = textWidth > labelWidth;
				g.drawString(label, (icon == null ? 5 : 23) - scrollValue, y - 3, Graphics.LEFT | Graphics.BOTTOM);
				// A second copy follows the first after SPACING once the first copy's end comes
				// inside the visible width. With textWidth 100, labelWidth 80 and scroll 50, 125 -
				// 50 = 75 < 80, so the copy is drawn 75 pixels past the start.
				if(needsScroll && (textWidth + SPACING) - scrollValue < labelWidth)
					g.drawString(label, (icon == null ? 5 : 23) - scrollValue + textWidth + SPACING, y - 3, Graphics.LEFT | Graphics.BOTTOM);
			}

		g.setClip(origX, origY, origWidth, origHeight);
		
		return needsScroll;
	}
	
	public final int getHeight() {
		return rowHeight;
	}
	
}
