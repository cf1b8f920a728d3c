/*
 * Shows one shop of an advertiser with nothing to choose: the advertiser's logo and name fill the
 * title bar, and a scrolling list holds the shop's name, address and phone number.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One store of an advertiser: its name, address and phone number.
 */
public final class DetailScreen extends BaseScreen
{
    public DetailScreen(CommandListener commandListener, MainCanvas host, ImageEntry advertiser, Shop shop)
    {
	super(commandListener, host);
	icon = advertiser.logo;
	title = advertiser.name;

	list = new ItemList(0, 55, 240, 241);
	list.addText(shop.shopName, 1);
	list.addText(shop.shopAddress);
	list.addText(shop.shopPhone);

	rightSoftKeyLabel = MainMidlet.getString("BACK");
    }


    public final void paint(Graphics g)
    {
	super.paint(g);
	drawTitleBar(g, icon, title);
	list.paint(g);
	drawArrows(g, list.canScrollUp(), list.canScrollDown());
    }


    /**
     * Only scrolling and back are handled; no left label is set, so select and the left soft key
     * do nothing on this screen.
     */
    public final void keyPressed(int keyCode)
    {
	switch (keyCode)
	{
	case -1:	// up
	case -2:	// down
	    list.handleKey(keyCode);
	    host.repaint();
	    break;

	case -7:	// right soft key
	    commandListener.commandAction(Commands.backCommand, this);
	    break;
	}
    }


    private final ItemList list;
    private final Image icon;
    private final String title;
}
