package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;

/**
 * The home list: the categories (mode 0) or the advertisers (mode 1) with their coupon counts,
 * then Specials, Settings, Update Q-pons, Send to friend and Set location.
 * The id of a row is its index into the categories or advertisers, or a negative number for the other rows.
 */
public final class MainMenuScreen extends CouponMenuScreen
{
	/**
	 * Mode 0 lists categories and any other mode lists advertisers. Language 2 picks the Dutch
	 * names.
	 */
	public MainMenuScreen( CommandListener cmdListener, MainCanvas host, int mode, CouponDatabase couponStore, int language )
	{
		super( cmdListener, host, mode, couponStore, null );
		if( mode == 0 )
		{
			LabeledItem[] categories = couponStore.categories;
			int[] counts = couponStore.countCouponsPerCategory();
			for( int i = 0; i < categories.length; i++ )
			{
				// Any language other than 2 falls back to the English name.
				String name = language == 2 ? categories[ i ].nameAlt : categories[ i ].name;
				// The row id is the array index, so counts and rows stay aligned only while the
				// categories keep this order.
				menuList.addItem( new ListRowItem( name, "(" + counts[ i ] + ")", categories[ i ].icon, i, true ) );
			}
		}
		else
		{
			ImageEntry[] advertisers = couponStore.advertisers;
			int[] counts = couponStore.countCouponsPerAdvertiser();
			for( int i = 0; i < advertisers.length; i++ )
			{
				// Advertiser names have no second language; only categories switch on language.
				menuList.addItem( new ListRowItem( advertisers[ i ].name, "(" + counts[ i ] + ")", advertisers[ i ].icon, i, true ) );
			}
		}
		// The other rows use ids -1 to -5, so they can never collide with an index of 0 or more.
		menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_41" ), "(" + couponStore.countFeaturedCoupons() + ")", Icons.getInstance().offerIcon, -1, true ) );// Specials
		menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_38" ), null, null, -2, true ) );// Settings
		menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_39" ), null, null, -3, true ) );// Update Q-pons
		menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_40" ), null, null, -4, true ) );// Send to friend
		menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_33" ), null, null, -5, true ) );// Set location
		rightSoftKeyLabel = MainMidlet.getString( "QUIT" );
	}
}
