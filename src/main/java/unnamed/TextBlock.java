package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The <b>TextBlock</b> class represents a block of text that can be built once but painted multiple times.
 */
public final class TextBlock
{
    /**
     * <p>Creates a new <b>TextBlock</b> with the specified attributes.</p>
     * @param text
     * Specifies the text block to display.
     * @param font
     * Specifies the font to use for the text.
     * @param color
     * Specifies the color to use for the text.
     * @param width
     * Specifies the maximum width for the text block.
     * @param anchor
     * Specifies the anchor point to use when painting.
     */
    public TextBlock(String text, Font font, int color, int width, int anchor)
    {
	this.anchor = anchor;
	this.color = color;

	lines = TextUtil.wrapText(text.toCharArray(), width - 8, font);

	this.font = font;
	this.height = lines.length * font.getHeight();
    }


    /**
     * <p>Draws this <b>TextBlock</b> to the given <b>Graphics</b> object.</p>
     * @param g
     * Specifies the <b>Graphics</b> object to draw to.
     * @param x
     * Specifies the x position to paint at.
     * @param y
     * Specifies the y position to paint at.
     */
    public final void drawAt(Graphics g, int x, int y)
    {
	int drawX = x + 4;
	int drawY = y;
	int lineHeight = font.getHeight();

	g.setFont(font);
	g.setColor(color);

	for (int i = 0; i < lines.length; i++, drawY += lineHeight)
	    g.drawChars(lines[i], 0, lines[i].length, drawX, drawY, anchor);
    }


    private final char[][] lines;
    private final Font font;
    private int anchor;
    private int color;

    /**
     * Gets the height of the block of text when painted to screen.
     */
    public final int height;
}
