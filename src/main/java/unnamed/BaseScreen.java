package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of the application: MainCanvas paints the current one and passes the keys to it.
 * The screen is 240x320: a top band (y 0-29), the screen's own content and the soft-key band (y 296-320).
 */
public abstract class BaseScreen extends Canvas
{
    public BaseScreen(CommandListener commandListener, MainCanvas host)
    {
	this.commandListener = commandListener;
	this.host = host;
    }


    public void paint(Graphics g)
    {
	// background
	g.setColor(0xFFFFFF);
	g.fillRect(0, 0, 240, 320);

	// top band
	g.setColor(0xF9B242);
	g.fillRect(0, 0, 240, 29);

	// soft-key band
	g.fillRect(0, 296, 240, 24);
	g.setColor(0x000000);
	g.setFont(Fonts.boldFont);
	if (leftSoftKeyLabel != null && leftKeyEnabled)
	    g.drawString(leftSoftKeyLabel, 4, 318, Graphics.LEFT | Graphics.BOTTOM);
	if (rightSoftKeyLabel != null)
	    g.drawString(rightSoftKeyLabel, 236, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }


    public void keyPressed(int keyCode)
    {
    }


    public void keyRepeated(int keyCode)
    {
    }


    public void onPause()
    {
    }


    public void onResume()
    {
    }


    /**
     * Draws the arrows in the middle of the soft-key band that tell the list can scroll.
     */
    protected final void drawArrows(Graphics g, boolean canScrollUp, boolean canScrollDown)
    {
	g.setColor(0x73AD4E);
	if (canScrollUp)
	    g.fillTriangle(120, 299, 113, 306, 127, 306);
	if (canScrollDown)
	    g.fillTriangle(120, 317, 113, 310, 127, 310);
    }


    /**
     * Draws the band (y 29-55) above the lists that start at y 55: an image, then a title.
     */
    protected final void drawTitleBar(Graphics g, Image icon, String title)
    {
	g.setColor(0xFEF3E6);
	g.fillRect(0, 29, 240, 26);
	g.setColor(0xF9B242);
	g.drawLine(0, 54, 240, 54);

	int x = 4;
	if (icon != null)
	{
	    g.drawImage(icon, x, 42, Graphics.LEFT | Graphics.VCENTER);
	    x += icon.getWidth() + 4;
	}
	if (title != null)
	{
	    g.setColor(0x000000);
	    g.setFont(Fonts.boldFont);
	    g.drawString(TextUtil.truncate(title, Fonts.boldFont, 236 - x), x, 42 + Fonts.boldFont.getHeight() / 2, Graphics.LEFT | Graphics.BOTTOM);
	}
    }


    public final CommandListener commandListener;
    public final MainCanvas host;
    public String leftSoftKeyLabel;
    public String rightSoftKeyLabel;
    public boolean leftKeyEnabled = true;
}
