/*
 * Immutable record of one line of text, with its font, its anchor and a height taken from that
 * font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A single line of text in an item list.
 */
public final class TextLine {

	public static final Font titleFont = Fonts.mediumFont;

	public static final Font bodyFont = Fonts.boldFont;

	public final String text;

	public final int height;

	public final Font font;

	public final int anchor;

	public TextLine(final String text, final Font font, final int anchor) {
		this.text = text;
		this.font = font;
		// The height is read once here, so callers get it without asking the font again.
		height = font.getHeight();
		this.anchor = anchor;
	}

}
