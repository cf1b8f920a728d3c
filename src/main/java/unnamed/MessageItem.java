/*
 * Form row that pairs a wrapped label with a TextField, drawn with a highlight and a two-colour
 * underline when focused; totalHeight lets the caller stack rows.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.Graphics;

public final class MessageItem
{
    public MessageItem(String messageText, int paintWidth)
    {
	this(MainMidlet.getString("STR_42"), messageText, paintWidth);
    }


    public MessageItem(String label, String messageText, int paintWidth)
    {
	width = paintWidth;
	text = new TextBlock(label, Fonts.mediumFont, 0x000000, width, Graphics.TOP | Graphics.LEFT);
	tf = new TextField(messageText, 24, 0, 190);
	// 6 pixels of padding plus label height plus field height plus 2, so a label of 20 and a field
	// of 30 give 58.
	totalHeight = 6 + text.height + tf.getHeight() + 2;
    }


    public final void drawItem(Graphics g, int y, boolean focused)
    {
	// Content shifts 2 down, while the highlight starts at the original y and spans totalHeight
	// minus 2.
	y += 2;

	if (focused)
	{
	    g.setColor(0xFDE1B4);
	    g.fillRect(0, y - 2, width, totalHeight - 2);
	}

	text.drawAt(g, 0, y);
	y += text.height + 2;

	tf.draw(g, 10, y, focused);
	y += tf.getHeight() + 2;

	if (focused)
	{
	    g.setColor(0xFFFFFF);
	    g.drawLine(0, y, width, y);
	    y++;

	    g.setColor(0x73AD4E);
	    g.drawLine(0, y, width, y);
	}
    }


    public final void handleKey(int keyCode)
    {
	tf.handleKey(keyCode);
    }


    public final String getText()
    {
	return tf.text;
    }


    public final int totalHeight;

    private final TextBlock text;
    private final TextField tf;
    private final int width;
}
