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
	private String text;
	
	public int selectedIndex;


	
	private final int mode;



	public final void paint(Graphics g) {
		super.paint(g);
		drawTitleBar(g, icon, text);
		list.paint(g);
		drawArrows(g, list.canScrollUp(), list.canScrollDown());
	}


	

	public StoreListScreen(CommandListener cl, MainCanvas host, int mode, Offer q, ImageEntry x, CouponDatabase db){
	     
	    super(cl, host);
	    this.mode = mode;
	    list = new ItemList(0, 55, 240, 241);
	    list.commandListener = this;
	    list.repaintTarget = host;
	    // mode 1 lists the shops of an offer, mode 2 the shops of an advertiser
	    if(mode == 1)
	    {
	    	leftSoftKeyLabel = MainMidlet.getString("CALL");
	    	list.addText(MainMidlet.getString("STR_15"), 1);
	    	addLocations(list, q, db);
	    	icon = q.image;

    	}
    	else if(mode == 2)
    	{
    		leftSoftKeyLabel = MainMidlet.getString("SELECT");
    		rightSoftKeyLabel = MainMidlet.getString("BACK");
	    	list.addText(MainMidlet.getString("STR_14"), 1);
	    	addStores(list, db, x);
	    	icon = x.thumbnail;
    	}
    	else
		{
			return;
		}
    	text = "";
    }

	public final void keyPressed(int k) {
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
		list.start2();
	}

	
	private static void addLocations(ItemList i, Offer coupon, CouponDatabase db)
	{
		for(int tt = 0; tt < coupon.historyAlt.length; tt++)
		{
			Shop s = db.findShopById(coupon.historyAlt[tt]);
			MenuRow row = MenuRow.createDouble(s.shopName, s.shopPhone, (int)s.shopId, false);
			i.addItem(row);
		}
	}
	
	
	private static void addStores(ItemList i, CouponDatabase db, ImageEntry imageEntry)
	{
		Shop[] advertStores = db.findShopsByAdvertiser(imageEntry.timestamp);
		
		for(int f = 0; f < advertStores.length; f++)
		{
			MenuRow row = MenuRow.createDouble(advertStores[f].shopName, advertStores[f].shopAddress, (int)advertStores[f].shopId, false);
		
			i.addItem(row);
		}
	
	}
	
	public final void commandAction(Command cmd, Displayable d)
	{
		// has selected a shop
		if(cmd == ItemList.selectCommand)
		{
			// get focused item
			Object it = list.focusedItem;
	        if(it instanceof MenuRow)
	        {

	        	selectedIndex = ((MenuRow)it).id;
		    	commandListener.commandAction(Commands.okCommand, this);
			}

			return;
		}
	}
	
}
