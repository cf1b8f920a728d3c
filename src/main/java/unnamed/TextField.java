/*
 * A single-line editable field that passes key presses to a MultitapTextEditor and keeps that
 * editor's trimmed text in the public text field. drawField paints the background and border, then
 * clips to the interior. It draws either the plain text or the editor's display text with a red
 * cursor, starting from scrollOffset. handleKey moves scrollOffset by at most one step per key so
 * the caret stays within the visible width. All fields share the static Fonts.textFont.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A simple text field, for single-line editable text.
 */
public final class TextField
{
    public TextField(String initialContent, int maxLength, int mode, int w)
    {
	text = initialContent;
	width = w;
	// The painted box is the font height plus 2 pixels; getHeight reports 4 more than this.
	height = font.getHeight() + 2;

	editor = new MultitapTextEditor(maxLength, false, mode);
	editor.setText(initialContent);
    }


    public final void draw(Graphics g, int x, int y, boolean isFocused)
    {
	drawField(g, x, y, isFocused, isFocused);
    }


    public final void drawField(Graphics g, int x, int y, boolean isFocused, boolean showCursor)
    {
	g.setColor(0xFEFBE9);
	g.fillRect(x, y, width, height);

	if (isFocused)
	{
	    g.setColor(0x00FF00);
	    g.drawRect(x, y, width, height);

	    g.setColor(0x00FF00);
	    // The second rectangle lies one pixel outside the first, giving the focused field a
	    // two-pixel border.
	    g.drawRect(x - 1, y - 1, width + 2, height + 2);
	}
	else
	{
	    g.setColor(0xEF7C43);
	    g.drawRect(x, y, width, height);
	}

	int origClipX = g.getClipX();
	int origClipY = g.getClipY();
	int origClipWidth = g.getClipWidth();
	int origClipHeight = g.getClipHeight();

	g.setColor(0x000000);
	g.setFont(font);
	// Clipping to the inside of the border keeps long text off the frame; the caller's clip is
	// restored afterwards.
	g.setClip(x + 1, y + 1, width - 1, height - 1);

	// Unfocused text, or text shown without a cursor, is drawn from its first character and
	// ignores scrollOffset.
	if (isFocused && showCursor)
	    drawTextWithCursor(g, editor.getText(true).toCharArray(), scrollOffset,
		    x + 4, y + height - 1, Graphics.BOTTOM | Graphics.LEFT);
	else
	    g.drawString(text, x + 4, y + height - 1, Graphics.LEFT | Graphics.BOTTOM);

	g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
    }


    /**
     * Draws the characters from index i onward, then redraws the first '|' at or after i in red.
     * Its x offset is the width of the characters between i and it. For "ab|c" with i = 0, the
     * cursor sits at the width of "ab".
     */
    private static void drawTextWithCursor(Graphics g, char[] lines, int i, int drawX,
	    int drawY, int anchor)
    {
	if (lines == null || lines.length == 0)
	    return;

	// Draw the text.
	g.drawChars(lines, i, lines.length - i, drawX, drawY, anchor);

	// Find the cursor character at or after the start index.
	int cursor = i;
	for (; cursor < lines.length; cursor++)
	    if (lines[cursor] == '|')
		break;

	// When no '|' is found, only the plain text is drawn.
	if (cursor != lines.length)
	{
	    Font f = g.getFont();
	    int cursorX = f.charsWidth(lines, i, cursor - i);

	    int color = g.getColor();
	    g.setColor(0xFF0000);
	    g.drawChar('|', drawX + cursorX, drawY, anchor);
	    g.setColor(color);
	}
    }


    public final void handleKey(int keyCode)
    {
	boolean entered = editor.handleKey(keyCode);
	text = editor.getTrimmedText();

	if (entered)
	{
	    // Scroll right if the entered character no longer fits.
	    String drawText = editor.getText(true);
	    // The text from scrollOffset to the end is measured against the width less 5 pixels. If it
	    // is too wide, the view shifts one character to the right.
	    if (font.substringWidth(drawText, scrollOffset, drawText.length() - scrollOffset) > width - 5)
		scrollOffset++;
	}

	// Keys -8 and -10 shift the view back one character, never below 0.
	if (keyCode == -8 || keyCode == -10)
	{
	    if (scrollOffset > 0)
		scrollOffset--;
	}
	else if (keyCode == -3)
	{
	    // Key -3 scrolls left only when the caret has reached the first visible character.
	    if (editor.cursor == scrollOffset && scrollOffset > 0)
		scrollOffset--;
	}
	else if (keyCode == -4)
	{
	    int caret = editor.cursor;

	    // Scroll right if the caret moved past the visible width.
	    String drawText = editor.getText(true);
	    // This measures from scrollOffset through the caret character: with scrollOffset 2 and
	    // caret 7, six characters starting at index 2.
	    if (font.substringWidth(drawText, scrollOffset, caret - scrollOffset + 1) > width - 5)
		scrollOffset++;
	}
    }


    public final int getCursor()
    {
	return editor.cursor;
    }


    public final int getHeight()
    {
	return height + 4;
    }


    /**
     * Sets the editor's auto-multitap flag.
     */
    public final void setAutoMultitap(boolean auto)
    {
	editor.autoMultitap = auto;
    }


    public final void setText(String editText)
    {
	text = editText;
	editor.setText(editText);
    }


    public String text;

    private final int width;
    private final int height;

    private int scrollOffset = 0;

    private MultitapTextEditor editor;



    private static final Font font = Fonts.textFont;
}
