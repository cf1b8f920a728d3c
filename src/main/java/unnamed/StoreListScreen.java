/*
 * Lists shops below a title bar showing an image. In mode 1 the offer's shop ids are looked up one
 * by one in the database and shown as name and phone, with a CALL soft key. In mode 2 the
 * advertiser's shops are shown as name and address, with SELECT and BACK keys. Choosing a row
 * stores its id in selectedShopId and sends okCommand to the outer listener, which reads that
 * field. Any other mode builds an empty list and returns early, leaving title unset.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoreListScreen extends BaseScreen implements CommandListener {
	
	private final ItemList list;


	
	private Image icon;
	private String title;
	
	public int selectedShopId;


	
	/**
	 * Also decides whether key -7 means back; see keyPressed.
	 */
	private final int mode;



	public final void paint(Graphics g) {
		super.paint(g);
		drawTitleBar(g, icon, title);
		list.paint(g);
		drawArrows(g, list.canScrollUp(), list.canScrollDown());
	}


	

	public StoreListScreen(CommandListener cl, MainCanvas host, int mode, Offer coupon, ImageEntry advertiser, CouponDatabase db){
	     
	    super(cl, host);
	    this.mode = mode;
	    // The list starts at y 55 to leave room for the title bar drawn in paint.
	    list = new ItemList(0, 55, 240, 241);
	    list.commandListener = this;
	    list.repaintTarget = host;
	    // mode 1 lists the shops of an offer, mode 2 the shops of an advertiser
	    if(mode == 1)
	    {
	    	leftSoftKeyLabel = MainMidlet.getString("CALL");
	    	list.addText(MainMidlet.getString("STR_15"), 1);
	    	addLocations(list, coupon, db);
	    	icon = coupon.image;

    	}
    	else if(mode == 2)
    	{
    		leftSoftKeyLabel = MainMidlet.getString("SELECT");
    		rightSoftKeyLabel = MainMidlet.getString("BACK");
	    	list.addText(MainMidlet.getString("STR_14"), 1);
	    	addStores(list, db, advertiser);
	    	icon = advertiser.logo;
    	}
    	else
		{
			return;
		}
    	title = "";
    }

	public final void keyPressed(int k) {
		// Only mode 2 maps -7 to back; in mode 1 that key goes to the list like any other.
		if(mode == 2) switch(k) { 
		case -7: commandListener.commandAction(Commands.backCommand, this); return;
		}

		// pass on key to list
        list.handleKey(k);
		host.repaint();
	}


	public final void onPause() {
		list.stop();
	}
	public final void onResume() {
		list.start();
	}

	
	private static void addLocations(ItemList list, Offer coupon, CouponDatabase db)
	{
		for(int i = 0; i < coupon.shopIds.length; i++)
		{
			Shop s = db.findShopById(coupon.shopIds[i]);
			// The shop id is cast to int to become the row id, which commandAction later copies
			// into selectedShopId.
			MenuRow row = MenuRow.createDouble(s.shopName, s.shopPhone, (int)s.shopId, false);
			list.addItem(row);
		}
	}
	
	
	private static void addStores(ItemList list, CouponDatabase db, ImageEntry advertiser)
	{
		Shop[] advertStores = db.findShopsByAdvertiser(advertiser.advertiserId);
		
		for(int i = 0; i < advertStores.length; i++)
		{
			MenuRow row = MenuRow.createDouble(advertStores[i].shopName, advertStores[i].shopAddress, (int)advertStores[i].shopId, false);
		
			list.addItem(row);
		}
	
	}
	
	public final void commandAction(Command cmd, Displayable d)
	{
		// has selected a shop
		if(cmd == ItemList.selectCommand)
		{
			// get focused item
			Object it = list.focusedItem;
	        // The focused item is checked to be a MenuRow before its id is read; nothing happens
	        // otherwise.
	        if(it instanceof MenuRow)
	        {

	        	selectedShopId = ((MenuRow)it).id;
		    	// selectedShopId is set before the listener is told, so the listener can read it
		    	// during this call.
		    	commandListener.commandAction(Commands.okCommand, this);
			}

			return;
		}
	}
	
}
