package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen listing items in a scrolling list. It is a list of Coupons.
 */
public final class ItemListScreen extends BaseScreen
{

	/**
	 * 
	 * @param commandListener
	 * @param host
	 * @param mode - what to list.
	 * 0 - the coupons of the database with status 1
	 * 1 - the coupons of the advertiser
	 * 2 - the coupons of the advertiser in the category
	 * @param database
	 * @param advertiser (not used in mode 0)
	 * @param category (only used in mode 2)
	 * @param language
	 */
	public ItemListScreen(CommandListener commandListener, MainCanvas host, int mode,
			CouponDatabase database, ImageEntry advertiser, LabeledItem category, int language) {
		super(commandListener, host);

		list = new ItemList(0, 55, 240, 241);
		list.repaintTarget = host;

		// A mode outside 0 to 2 leaves icon and title null and the list empty. Modes 1 and 2 read
		// advertiser.logo, so advertiser must be non-null there.
		switch (mode)
		{
		case 0:
			icon = Icons.getInstance().offerIcon;
			loadItems(database, language);
			title = MainMidlet.getString("STR_41");
			break;
		case 1:
			icon = advertiser.logo;
			title = "";
			loadList(database, advertiser, null, language);
			break;
		case 2:
			icon = advertiser.logo;
			title = "";
			loadList(database, advertiser, category, language);
			break;
		}

		leftSoftKeyLabel = MainMidlet.getString("SELECT");
		rightSoftKeyLabel = MainMidlet.getString("BACK");
	}


    public final void paint(Graphics g)
    {
	super.paint(g);
	drawTitleBar(g, icon, title);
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
	    // loadItems turns this off when no active coupon was listed. loadList always adds the
	    // store-locations row, so selection stays enabled there even with no coupons.
	    if (leftKeyEnabled)
		commandListener.commandAction(Commands.selectCommand, this);
	    break;

	case -7:	// right soft key
	    commandListener.commandAction(Commands.backCommand, this);
	    break;
	}
    }


	/**
	 * Sets the list of coupons filtered by shop and, optionally, category.
	 * @param database - coupon database to use
	 * @param advertiser - the advertiser whose coupons are listed
	 * @param category - the category to filter by, or <null> for all categories
	 * @param language - passed on to each offer's name lookup
	 */
	private void loadList(CouponDatabase database, ImageEntry advertiser, LabeledItem category, int language) {
		Offer[] results;
		String expiresInString = MainMidlet.getString("STR_47");
		String daysString = MainMidlet.getString("STR_48");

		if (category == null)
			results = database.findCouponsByAdvertiser(advertiser.advertiserId);
		else
			results = database.findCouponsByAdvertiserAndCategory(advertiser.advertiserId, category.key);

		String storeLocationsString = MainMidlet.getString("STR_46");

		//will always appear on the top of the list
		list.addItem(new ListRowItem(storeLocationsString, null, null, -1, true));

		for (int i = 0; i < results.length; i++)
		{
			Offer offer = results[i];
			int daysLeft = offer.getDaysLeft();
			// Zero days left still counts as valid. A negative count is shown as days past, so -3
			// reads "Expired 3 days ago".
			if (daysLeft >= 0)
				list.addItem(new TextRow(offer.getName(language), 
						expiresInString + " " + daysLeft + " " + daysString, "(" + offer.count + ")", offer.offerId));
			else
				list.addItem(new TextRow(offer.getName(language), "Expired " + Math.abs(daysLeft) + " days ago", "(" + offer.count + ")", offer.offerId));
		}

		// The empty-result text comes after the store-locations row, never in place of it.
		if (results.length == 0)
			list.addText(MainMidlet.getString("STR_59"));
	}
    

    /**
     * Sets the name list as loaded items from a coupon database.
     * @param database The source coupon database for the item list.
     * @param language Passed on to each offer's name lookup.
     */
    private void loadItems(CouponDatabase database, int language)
    {
		Offer[] offers = database.coupons;
		String expiresInString = MainMidlet.getString("STR_47");
		String daysString = MainMidlet.getString("STR_48");

		boolean hasActive = false;
		for (int i = 0; i < offers.length; i++) 
		{
			// Only offers with status 1 are listed; hasActive records whether any passed.
			if (!(offers[i].status == 1))
				continue;

			hasActive = true;
			Offer offer = offers[i];
			int daysLeft = offer.getDaysLeft();
			if (daysLeft >= 0)
				list.addItem(new TextRow(offer.getName(language), 
						expiresInString + " " + daysLeft + " " + daysString, "(" + offer.count + ")", offer.offerId));
			else
				list.addItem(new TextRow(offer.getName(language), "Expired " + Math.abs(daysLeft) + " days ago", "(" + offer.count + ")", offer.offerId));
		}

		if (!hasActive)
		{
			list.addText(MainMidlet.getString("STR_59"));
			leftKeyEnabled = false;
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
    

    /**
     * Gets the value held by the focused list item.
     */
    public final int getSelectedIndex()
    {
	// The focused row must be a ListItem; any other row type makes the cast throw.
	return ((ListItem)list.focusedItem).id;
    }


    private ItemList list;
    private Image icon;
    private String title;
}
