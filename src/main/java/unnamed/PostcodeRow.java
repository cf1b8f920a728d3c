/*
 * Shows a postcode entry row made of a header, a 4-character digits field and a 2-character
 * letters field side by side. A valid incoming postcode is split across the two fields, and focus
 * then starts on the letters field. handleKey decides which field receives each key and moves
 * focus across the boundary when a field is full or empty. getValue joins both fields into one
 * string.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.Graphics;

public final class PostcodeRow
{
	private final TextBlock postcodeHeader;
	private final TextField digitsInput;
	private final TextField lettersInput;
	private final int rowWidth;
	public final int totalHeight;
	private int focusIndex = 0;

	public PostcodeRow( String postcode, int rowWidth )
	{
		postcodeHeader = new TextBlock( MainMidlet.getString( "STR_1" ), Fonts.mediumFont, 0xFF000000, rowWidth, 20 ); //POSTCODE
		String fieldDigits = "";
		String fieldLetters = "";
		// Only a valid code is split: characters 0 to 3 go to the digits field and 4 to 5 go to
		// the letters field.
		if( TextUtil.isValidCode( postcode ) )
		{
			fieldDigits = postcode.substring( 0, 4 );
			fieldLetters = postcode.substring( 4, 6 );
			focusIndex = 1;
		}
		digitsInput = new TextField( fieldDigits, 4, 1, 70 );
		lettersInput = new TextField( fieldLetters, 2, 0, 45 );
		lettersInput.setAutoMultitap( false );
		this.rowWidth = rowWidth;
		// This matches paint: 2 pixels of top padding, the header, a 2-pixel gap, the fields,
		// another 2-pixel gap, then two 1-pixel bottom lines.
		totalHeight = 6 + postcodeHeader.height + digitsInput.getHeight() + 2;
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
		digitsInput.drawField( g, 10, y, focused, focusIndex == 0 );
		lettersInput.drawField( g, 95, y, focused, focusIndex == 1 );
		y += digitsInput.getHeight() + 2;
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
			// With all 4 digits typed, a key that TextUtil.isDigit accepts moves on to the letters
			// field and is handled there, so typing continues without a separate navigation step.
			if( digitsInput.getCursor() == 4 )
			{
				if( TextUtil.isDigit( key ) )
				{
					focusIndex = 1;
					lettersInput.handleKey( key );
					return;
				}
				if( key == -4 )
				{
					focusIndex = 1;
					return;
				}
			}
			focused = digitsInput;
		}
		else if( focusIndex == 1 )
		{
			if( lettersInput.getCursor() == 0 )
			{
				if( key == -3 )
				{
					focusIndex = 0;
					return;
				}
				// Pressing -8 at the start of the letters field moves focus back and passes the
				// key to the digits field, so the last digit is removed by one press.
				if( key == -8 )
				{
					focusIndex = 0;
					digitsInput.handleKey( key );
					return;
				}
			}
			focused = lettersInput;
		}
		if( focused != null )
		{
			focused.handleKey( key );
		}
	}

	public final String getValue()
	{
		// For example, "1234" and "AB" give "1234AB"; nothing checks that the fields are complete.
		return digitsInput.text.concat( lettersInput.text );
	}
}
