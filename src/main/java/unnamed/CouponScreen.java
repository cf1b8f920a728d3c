package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One coupon: its image, name, description, days and uses left and terms,
 * then the two hand-in methods to choose from: in the shop (1) or by phone (2).
 */
public final class CouponScreen extends BaseScreen
{
    /**
     * The list shows the coupon text first, then two selectable rows whose ids 1 and 2 become
     * choice when the user selects.
     */
    public CouponScreen(CommandListener commandListener, MainCanvas host, Offer offer, int language)
    {
	super(commandListener, host);
	icon = offer.image;

	list = new ItemList(0, 55, 240, 241);
	list.repaintTarget = host;
	list.addText(offer.getName(language), 1);
	list.addText(offer.getDescription(language));
	list.addText(MainMidlet.getString("STR_47") + " " + offer.getDaysLeft() + " " + MainMidlet.getString("STR_48"));
	list.addText(offer.count + MainMidlet.getString("STR_57"));
	list.addText(offer.getDetails(language));
	list.addSpacing(5);
	list.addText(MainMidlet.getString("STR_18"), 1);
	// Id 1 is the in-shop path. StepScreen treats choice 1 as showing the barcode.
	list.addItem(new ListRowItem(MainMidlet.getString("STR_16"), null, null, 1, true));
	// Id 2 is the by-phone path. StepScreen treats any choice other than 1 this way.
	list.addItem(new ListRowItem(MainMidlet.getString("STR_17"), null, null, 2, true));

	leftSoftKeyLabel = MainMidlet.getString("SELECT");
	rightSoftKeyLabel = MainMidlet.getString("BACK");
    }


    public final void paint(Graphics g)
    {
	super.paint(g);
	drawTitleBar(g, icon, "");
	list.paint(g);
	drawArrows(g, list.canScrollUp(), list.canScrollDown());
    }


    public final void keyPressed(int keyCode)
    {
	switch (keyCode)
	{
	case -1:	// up
	case -2:	// down
	    list.handleKey(keyCode);
	    host.repaint();
	    break;

	case -5:	// select
	case -6:	// left soft key
	    // Choice is set before the command is sent, so the listener can read it in commandAction.
	    choice = ((ListItem)list.focusedItem).id;
	    commandListener.commandAction(Commands.selectCommand, this);
	    break;

	case -7:	// right soft key
	    commandListener.commandAction(Commands.backCommand, this);
	    break;
	}
    }


    public final void onPause()
    {
	list.stop();
    }


    public final void onResume()
    {
	list.start();
    }


    /** The hand-in method chosen: 1 in the shop, 2 by phone. */
    public int choice;

    private final ItemList list;
    private final Image icon;
}
