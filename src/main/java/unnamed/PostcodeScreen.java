/*
 * Shows a form screen with two rows in a scrollable list: a postcode entry row followed by a city
 * row. Keys -7 and -5/-6 become back and OK commands. Every other key goes to the list, which
 * passes it on to the focused row, and the screen then repaints. The command handler reads the
 * entered values back through getPostcodeValue and getCityValue.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class PostcodeScreen extends BaseScreen
{
	private ItemList rowList = new ItemList( 0, 29, 240, 267 );
	private final MessageItem cityRow;
	private final PostcodeRow postcodeRow;

	public PostcodeScreen( CommandListener cmdListener, MainCanvas host, String leftLabel, String rightLabel, String postcode, String city )
	{
		super( cmdListener, host );
		postcodeRow = new PostcodeRow( postcode, 240 );
		// The order in which rows are added fixes their list order: postcode first, city second.
		rowList.addItem( postcodeRow );
		cityRow = new MessageItem( city, 240 );
		rowList.addItem( cityRow );
		leftSoftKeyLabel = leftLabel;
		rightSoftKeyLabel = rightLabel;
	}

	public final void paint( Graphics g )
	{
		super.paint( g );
		rowList.paint( g );
		drawArrows( g, rowList.canScrollUp(), rowList.canScrollDown() );
	}

	public final void keyPressed( int key )
	{
		switch( key )
		{
			case -7:
			{
				commandListener.commandAction( Commands.formBackCommand, this );
				return;
			}
			case -6:
			case -5:
			{
				commandListener.commandAction( Commands.okCommand, this );
				return;
			}
		}
		// Every other key, including keypad digits, is handled by the list, which is how text
		// reaches the row with focus.
		rowList.handleKey( key );
		host.repaint();
	}

	/**
	 * Returns 0 for the postcode row, 1 for the city row, and -1 if the focused item is of any
	 * other type.
	 */
	public final int getFocusedRowIndex()
	{
		Object focused = rowList.focusedItem;
		if( focused instanceof PostcodeRow )
		{
			return 0;
		}
		if( focused instanceof MessageItem )
		{
			return 1;
		}
		return -1;
	}

	public final String getCityValue()
	{
		return cityRow.getText();
	}

	public final String getPostcodeValue()
	{
		return postcodeRow.getValue();
	}
}
