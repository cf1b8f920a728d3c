/*
 * Builds and drives a scrollable menu screen whose rows come from one of two sources, chosen by
 * menuType when the screen is constructed. Type 2 lists the advertisers that have coupons in a
 * given category, and type 3 lists a fixed set of settings entries; any other type leaves the list
 * empty. Key presses are turned into back or select commands for the command listener, or passed
 * to the list for scrolling. The caller then reads getSelectedIndex to learn which row id was
 * chosen.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class CouponMenuScreen extends BaseScreen
{
	/**
	 * List area placed below a 29-pixel header strip; its target is set to the host canvas in the
	 * constructor so the list can trigger repaints.
	 */
	protected ItemList menuList = new ItemList( 0, 29, 240, 267 );

	public CouponMenuScreen( CommandListener cmdListener, MainCanvas host, int menuType, CouponDatabase couponStore, LabeledItem category )
	{
		super( cmdListener, host );
		menuList.repaintTarget = host;
		buildItems( couponStore, menuType, category );
		leftSoftKeyLabel = MainMidlet.getString( "SELECT" );// Select
		rightSoftKeyLabel = MainMidlet.getString( "BACK" );// Back
	}

	/**
	 * Row ids are the values later returned by getSelectedIndex. For advertisers the id is the
	 * index into couponStore.advertisers, and for settings it is 0 to 6.
	 */
	private void buildItems( CouponDatabase couponStore, int menuType, LabeledItem category )
	{
		switch( menuType )
		{
			case 2:
			{
				ImageEntry[] advertisers = couponStore.advertisers;
				// The counts array is read with the same index as the advertisers array, so it
				// must be at least as long.
				int[] counts = couponStore.countAdvertiserCouponsInCategory( category.key );
				boolean atLeastOne = false;
				for( int i = 0; i < advertisers.length; i++ )
				{
					ImageEntry adv = advertisers[ i ];
					int count = counts[ i ];
					// Advertisers with zero coupons are skipped, but the kept rows still carry
					// their original array index i, so a gap in the list does not shift ids.
					if( count > 0 )
					{
						menuList.addItem( new ListRowItem( adv.name, "(" + count + ")", adv.icon, i, true ) );
						atLeastOne = true;
					}
				}
				if( !atLeastOne )
				{
					menuList.addText( MainMidlet.getString( "STR_59" ) );
					// With only an informational text row, selecting is turned off so keyPressed
					// never sends selectCommand for a row that has no id.
					leftKeyEnabled = false;
				}
				break;
			}
			case 3:
			{
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_32" ), null, null, 0, true ) );// Language
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_33" ), null, null, 1, true ) );// Change location
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_34" ), null, null, 2, true ) );// Confirmation
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_35" ), null, null, 3, true ) );// Menu display
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_36" ), null, null, 4, true ) );// SMS alerts
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_37" ), null, null, 5, true ) );// Update application
				menuList.addItem( new ListRowItem( MainMidlet.getString( "STR_60" ), null, null, 6, true ) );// Q-pon connection
			}
		}
	}

	public final void paint( Graphics g )
	{
		super.paint( g );
		menuList.paint( g );
		drawArrows( g, menuList.canScrollUp(), menuList.canScrollDown() );
	}

	public final void keyPressed( int key )
	{
		switch( key )
		{
			case -7:
			{
				commandListener.commandAction( Commands.menuBackCommand, this );
				break;
			}
			case -6:
			case -5:
			{
				// Select is sent only while leftKeyEnabled is true, which buildItems clears when
				// the advertiser list is empty.
				if( leftKeyEnabled )
				{
					commandListener.commandAction( Commands.selectCommand, this );
				}
				break;
			}
			case -1:
			case -2:
			{
				// Only keys -1 and -2 reach the list; other keys are ignored.
				menuList.handleKey( key );
				host.repaint();
			}
		}
	}

	public final int getSelectedIndex()
	{
		// The cast assumes the focused item is a ListRowItem, as every row added through addItem
		// here is.
		ListRowItem ci = ( ListRowItem )menuList.focusedItem;
		System.out.println("MMI INDEX: "+ci.id);
		return ci.id;
	}

	public final void onPause()
	{
		menuList.stop();
	}

	public final void onResume()
	{
		menuList.start();
	}
}
