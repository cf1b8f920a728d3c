package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.Graphics;

public final class PostcodeRow
{
	private final TextBlock postcodeHeader;
	private final TextField postcodeInput;
	private final TextField cityInput;
	private final int rowWidth;
	public final int totalHeight;
	private int focusIndex = 0;

	public PostcodeRow( String postcode, int rowWidth )
	{
		postcodeHeader = new TextBlock( MainMidlet.getString( "STR_1" ), Fonts.mediumFont, 0xFF000000, rowWidth, 20 ); //POSTCODE
		String fieldPostcode = "";
		String fieldCity = "";
		if( TextUtil.isValidCode( postcode ) )
		{
			fieldPostcode = postcode.substring( 0, 4 );
			fieldCity = postcode.substring( 4, 6 );
			focusIndex = 1;
		}
		postcodeInput = new TextField( fieldPostcode, 4, 1, 70 );
		cityInput = new TextField( fieldCity, 2, 0, 45 );
		cityInput.setActive( false );
		this.rowWidth = rowWidth;
		totalHeight = 6 + postcodeHeader.height + postcodeInput.getHeight() + 2;
	}

	public final void paint( Graphics g, int y, boolean focused )
	{
		y += 2;
		if( focused )
		{
			g.setColor( 0xFDE1B4 );
			g.fillRect( 0, y - 2, rowWidth, totalHeight - 2 );
		}
		postcodeHeader.drawAt( g, 0, y );
		y += postcodeHeader.height + 2;
		postcodeInput.drawField( g, 10, y, focused, focusIndex == 0 );
		cityInput.drawField( g, 95, y, focused, focusIndex == 1 );
		y += postcodeInput.getHeight() + 2;
		if( focused )
		{
			g.setColor( 0xFFFFFF );
			g.drawLine( 0, y, rowWidth, y++ );
			g.setColor( 0x73AD4E );
			g.drawLine( 0, y, rowWidth, y++ );
		}
	}

	public final void handleKey( int key )
	{
		TextField focused = null;
		if( focusIndex == 0 )
		{
			if( postcodeInput.getCursor() == 4 )
			{
				if( TextUtil.isDigit( key ) )
				{
					focusIndex = 1;
					cityInput.handleKey( key );
					return;
				}
				if( key == -4 )
				{
					focusIndex = 1;
					return;
				}
			}
			focused = postcodeInput;
		}
		else if( focusIndex == 1 )
		{
			if( cityInput.getCursor() == 0 )
			{
				if( key == -3 )
				{
					focusIndex = 0;
					return;
				}
				if( key == -8 )
				{
					focusIndex = 0;
					postcodeInput.handleKey( key );
					return;
				}
			}
			focused = cityInput;
		}
		if( focused != null )
		{
			focused.handleKey( key );
		}
	}

	public final String getValue()
	{
		return postcodeInput.text.concat( cityInput.text );
	}
}
