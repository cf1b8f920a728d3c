/*
 * Shows what to do after a coupon use is confirmed. There is no title bar, so the list runs from
 * just below the top band to the soft-key band. It holds the coupon name and then, for the shop
 * choice, the barcode image and code; for the phone choice it holds only the code. Two instruction
 * texts follow in both cases. Select or the left soft key reports OK to the listener.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * The instructions after a coupon is used: in the shop (choice 1) its barcode to show,
 * by phone (choice 2) the code to give.
 */
public final class StepScreen extends BaseScreen
{
    public StepScreen(CommandListener commandListener, MainCanvas host, int choice, Offer offer, int language)
    {
	super(commandListener, host);

	list = new ItemList(0, 29, 240, 267);
	list.addText(offer.getName(language), 1);
	list.addSpacing(5);
	// Any choice other than 1 takes the phone branch, whose left key reads NEXT instead of DONE.
	if (choice == 1)
	{
	    if (offer.barcodeImage != null)
		list.addItem(offer.barcodeImage);
	    list.addText(offer.barcode, 1, Graphics.HCENTER | Graphics.TOP);
	    list.addSpacing(5);
	    list.addText(MainMidlet.getString("STR_21"));
	    list.addText(MainMidlet.getString("STR_20"));
	    leftSoftKeyLabel = MainMidlet.getString("DONE");
	}
	else
	{
	    list.addText(offer.barcode, 1, Graphics.HCENTER | Graphics.TOP);
	    list.addSpacing(5);
	    list.addText(MainMidlet.getString("STR_22"));
	    list.addText(MainMidlet.getString("STR_23"));
	    leftSoftKeyLabel = MainMidlet.getString("NEXT");
	}
    }


    public final void paint(Graphics g)
    {
	super.paint(g);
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
	    commandListener.commandAction(Commands.okCommand, this);
	    break;
	}
    }


    private final ItemList list;
}
