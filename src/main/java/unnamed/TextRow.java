package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a row in a menu or list
public final class TextRow extends ListItem {


	public int textWidth;
	private int rowHeight;
	public String label;
	public String value;
	public String tag; // optional tag to display next to the label
	private static final Font titleFont = Fonts.boldFont;
	private static final Font bodyFont = Fonts.smallFont;
	private static final Font detailFont = Fonts.boldFont;
	

	public TextRow(String label, String value, String tag, long id){
		this.label = label;
		this.value = value;
		this.id = (int)id;
		this.tag = tag;
		// A title line above a body line, plus 4 px. For example, fonts 15 and 12 high give 31.
		rowHeight = titleFont.getHeight() + bodyFont.getHeight() + 4;
		// Measured once, so assigning label later leaves textWidth and the scroll cycle on the old
		// width.
		textWidth = titleFont.stringWidth(label);
	}
	

	/**
	 * Draws this row onto the screen.
	 * 
	 * @param g
	 *            graphics to draw onto
	 * @param rowX
	 *            x-position of the top left corner of this row
	 * @param rowY
	 *            y-position of the top left corner of this row
	 * @param width
	 *            width of this row
	 * @param tick
	 *            animation tick for scrolling the label
	 * @param selected
	 *            selected this row?
	 * @param topBorderDrawn
	 *            draw the top border of this row?
	 * @return does the label need to scroll?
	 */
	public final boolean draw(Graphics g, int rowX, int rowY, int width,
			int tick, boolean selected, boolean topBorderDrawn) {

		int stringPosition;
		boolean animation = false;
		int y = rowY;
		if (selected) {
			// The offset cycles over textWidth+30, leaving a 30 px gap before the label repeats.
			// For example, a 100 px label wraps at tick 130.
			stringPosition = tick % (textWidth + 30);
		} else {
			stringPosition = 0;
		}
		if (topBorderDrawn) {
			g.setColor(0xf9b242);
			g.drawLine(rowX, y - 1, width, y - 1);
		}

		// row
		g.setColor(0xffffff);
		// The post-increment moves y below the white top line, so the fill starts one pixel lower.
		g.drawLine(rowX, y, width, y++);
		g.setColor(selected ? 0xf8d583 : 0xfef3e6);
		g.fillRect(rowX, y, width, rowHeight - 2);
		// y now sits on the bottom border, rowY+rowHeight-1. Value and label are placed upward
		// from it.
		y += rowHeight - 2;
		g.setColor(selected ? 0x73ad4e : 0xf9b242);
		g.drawLine(rowX, y, width, y);
		// tag
		if (tag != null) {
			g.setColor(0x000000);
			g.setFont(detailFont);
			g.drawString(tag, width - 20, y - rowHeight / 3, Graphics.BASELINE
					| Graphics.HCENTER);
			g.setColor(0xffffff);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(width - 40, rowY + 1, width - 40, rowY + rowHeight - 2);
			g.setStrokeStyle(Graphics.SOLID);
		}
		// clip and draw contents
		int contentWidth = rowX + width
				- (tag == null ? 3 : 40) - 5;
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		// The clip and text always start at x=5, whatever rowX is.
		g.setClip(5, rowY, contentWidth, rowHeight);
		// value
		g.setColor(0x000000);
		if (value != null) {
			g.setFont(bodyFont);
			String renderedValue = TextUtil.truncate(
					value, bodyFont, contentWidth);
			g.drawString(renderedValue, 5, y - 1,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		// label
		g.setFont(titleFont);
		if (selected) {
			// Scrolls only while focused and only when the label is wider than the content area.
			animation = textWidth > contentWidth;
			g.drawString(label, 5 - stringPosition, y
					- bodyFont.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
			// Draws a trailing copy 30 px after the label's end once that copy reaches into the
			// clip, so the text appears to loop.
			if (animation && (textWidth + 30 - stringPosition) < contentWidth) {
				g.drawString(label, 5 - stringPosition
						+ textWidth + 30, y - bodyFont.getHeight() - 2,
						Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			g.drawString(TextUtil.truncate(label, titleFont, contentWidth),
					5, y - bodyFont.getHeight() - 2,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

		return animation;

	}

	public final int getHeight() {
		return rowHeight;
	}

}
