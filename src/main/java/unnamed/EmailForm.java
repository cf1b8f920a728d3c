package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The row of the send screen where the friend's e-mail address is typed: a label above a text field.
 */
public final class EmailForm
{
    public EmailForm(String label, int paintWidth)
    {
	row = new MessageItem(label, "", paintWidth);
	height = row.totalHeight;
    }


    public final void draw(Graphics g, int y, boolean focused)
    {
	row.drawItem(g, y, focused);
    }


    public final void handleKey(int keyCode)
    {
	row.handleKey(keyCode);
    }


    public final String getAddress()
    {
	return row.getText();
    }


    public final boolean isValid()
    {
	return getAddress().indexOf('@') != -1;
    }


    public final int height;

    private final MessageItem row;
}
