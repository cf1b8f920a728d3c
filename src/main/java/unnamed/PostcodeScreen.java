package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class PostcodeScreen extends BaseScreen
{
	private ItemList rowList = new ItemList( 0, 29, 240, 267 );
	private final MessageItem textRow;
	private final PostcodeRow postcodeRow;

	public PostcodeScreen( CommandListener cmdListener, MainCanvas host, String leftLabel, String rightLabel, String postcode, String text )
	{
		super( cmdListener, host );
		postcodeRow = new PostcodeRow( postcode, 240 );
		rowList.addItem( postcodeRow );
		textRow = new MessageItem( text, 240 );
		rowList.addItem( textRow );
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
		rowList.handleKey( key );
		host.repaint();
	}

	public final int getFocusedRowIndex()
	{
		Object focused;
		if( ( focused = rowList.focusedItem ) instanceof PostcodeRow )
		{
			return 0;
		}
		if( focused instanceof MessageItem )
		{
			return 1;
		}
		return -1;
	}

	public final String getTextRowValue()
	{
		return textRow.getText();
	}

	public final String getPostcodeValue()
	{
		return postcodeRow.getValue();
	}
}
