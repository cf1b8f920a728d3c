/*
 * Implements keypad text entry with multi-tap cycling for a fixed-length buffer. The mode chosen
 * at construction picks the character tables: upper and lower case letters, digits only, or digits
 * with a decimal point. handleKey maps each key to a table slot and passes it to typeDigit.
 * typeDigit either inserts a new character at the cursor or, when the same key is repeated within
 * one second, replaces the character it just typed. Every cursor change goes through setCursor,
 * which also keeps a visible window over the text when a font is present.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class MultitapTextEditor
{
	private int maxLength = 10;
	public int cursor = 0;
	private int viewStart = 0;
	private int viewEnd = 1;
	private int viewPadding = 0;
	private Font font = null;
	private StringBuffer text = new StringBuffer( maxLength + 5 );
	/**
	 * Indexed as [table][key slot][cycle position]. Slot 11 is the star key, and the pound key
	 * switches tables.
	 */
	private char[][][] charTable = null;
	private int tableIndex = -1;
	private int cycleIndex = 0;
	private int lastKey = -1;
	private long lastKeyTime = -1;
	private boolean masked = false;
	private long lastEditTime = 0;
	private char cursorChar = '|';
	private int mode;
	public boolean autoMultitap = true;

	public MultitapTextEditor( int maxLength, boolean masked, int mode )
	{
		setMaxLength( maxLength );
		this.masked = masked;
		this.mode = mode;
		initCharTables();
	}

	private void initCharTables()
	{
		// Slots 10 and 11 are empty in both letter tables, so the star key inserts nothing in mode
		// 0.
		char[][] lcTable = { " ".toCharArray(), ".,1@".toCharArray(), "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(), "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(), "wxyz9".toCharArray(), "".toCharArray(), "".toCharArray()};
		char[][] ucTable = { " ".toCharArray(), ".,1@".toCharArray(), "ABC2".toCharArray(), "DEF3".toCharArray(), "GHI4".toCharArray(), "JKL5".toCharArray(), "MNO6".toCharArray(), "PQRS7".toCharArray(), "TUV8".toCharArray(), "WXYZ9".toCharArray(), "".toCharArray(), "".toCharArray()};
		char[][] digitTable = { "0".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray() };
		// Only this table has a non-empty slot 11, which makes the star key type '.' in mode 2.
		char[][] decimalTable = { "0".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "".toCharArray(), ".".toCharArray() };
		switch( mode )
		{
			case 0:
			{
				charTable = new char[][][]
				{    // [table][index][cycle]
					ucTable,
					lcTable
				};
				break;
			}
			case 1:
			{
				charTable = new char[][][]
				{
					digitTable
				};
				break;
			}
			case 2:
			{
				charTable = new char[][][]
				{
					decimalTable
				};
				break;
			}
			default:
			{
				throw new IllegalArgumentException( "Unsupported type: " + mode );
			}
		}
		tableIndex = 0;
	}

	private void nextTable()
	{
		int tableCount = charTable.length;
		// Wraps to the first table after the last one, and also after index 2.
		if( tableCount == tableIndex + 1 || tableIndex + 1 == 3 )
		{
			tableIndex = 0;
		}
		else
		{
			tableIndex++;
		}
	}

	/**
	 * Used to refuse '.' when the text is empty or already has one.
	 */
	private boolean isEmptyOrDecimal()
	{
		int l = text.length();
		if( l == 0 )
		{
			return true;
		}
		for( int i = 0; i < l; i++ )
		{
			if( '.' == text.charAt( i ) )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts the characters after the first '.', for example 2 for "12.50", or 0 when there is no
	 * point.
	 */
	private int decimalPlaces()
	{
		int decimalIndex = -1;
		int l = text.length();
		if( l == 0 )
		{
			return 0;
		}

		for( int i = 0; i < l; i++ )
		{
			if( '.' == text.charAt( i ) )
			{
				decimalIndex = i;
				break;
			}
		}
		if( -1 != decimalIndex )
		{
			return l - decimalIndex - 1;
		}
		else
		{
			return 0;
		}
	}

	public final boolean handleKey( int key )
	{
		long now = System.currentTimeMillis();
		boolean editSucc = false;
		// A press counts as a repeat only when it is the same key as the last successful edit and
		// arrives within 1000 ms of it.
		boolean canMulti = now - lastKeyTime < 1000 && key == lastKey;
		// after the first character switch from upper to lower case, and back when it is deleted
		if( autoMultitap && mode == 0 && !canMulti )
		{
			// This runs before the key is handled, so the second letter typed is the first one
			// taken from the lower-case table.
			if( text.length() == 1 && tableIndex == 0 )
			{
				tableIndex = 1;
			}
		}
		if( autoMultitap && mode == 0 && key == -8 )
		{
			if( text.length() == 1 && tableIndex == 1 )
			{
				tableIndex = 0;
			}
		}
		switch( key )
		{
			case Canvas.KEY_STAR:
			{
				if( 2 == mode )
				{
					System.out.println( "EEEEEEEEEE" );
					if( isEmptyOrDecimal() )
					{
						return false;
					}
				}
				System.out.println( " " + canMulti );
				// In mode 1 the digit table has only 10 slots, so slot 11 is out of range and the
				// press is refused.
				editSucc = typeDigit( 11, canMulti );
				break;
			}
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			{
				if( 2 == mode )
				{
					// In mode 2, digits are refused once two places follow the point, so "3.14"
					// accepts no more digits.
					if( 2 <= decimalPlaces() )
					{
						return false;
					}
				}
				editSucc = typeDigit( key - Canvas.KEY_NUM0, canMulti );
				break;
			}
			case Canvas.KEY_POUND:
			{
				nextTable();
				break;
			}
			case -10:
			case -8:
			{
				deleteChar();
				break;
			}
			case -3:
			{
				setCursor( cursor - 1 );
				break;
			}
			case -4:
			{
				setCursor( cursor + 1 );
				break;
			}
			default:
			{
				break;
			}
		}
		if( editSucc )
		{
			lastKey = key;
		}
		else
		{
			// A failed edit or a pure navigation key resets the timestamps to 0, so the next press
			// can never count as a repeat.
			now = 0;
		}
		lastKeyTime = now;
		lastEditTime = now;
		return editSucc;
	}

	private boolean typeDigit( int keyCode, boolean canMulti )
	{
		if( charTable == null )
		{
			return false;
		}
		if( charTable[ tableIndex ].length > keyCode )
		{
			if( null == charTable[ tableIndex ][ keyCode ] || charTable[ tableIndex ][ keyCode ].length == 0 )
			{
				return false;
			}
			// Cycling steps back over the last typed character and overwrites it. For example,
			// pressing 2 twice quickly in lower case gives 'a' and then 'b', and after '2' it
			// wraps back to 'a'.
			if( canMulti && charTable[ tableIndex ][ keyCode ].length > 1 )
			{
				cycleIndex = ( charTable[ tableIndex ][ keyCode ].length == cycleIndex + 1 ) ? 0 : cycleIndex + 1;
				cursor--;
				text.setCharAt( cursor, charTable[ tableIndex ][ keyCode ][ cycleIndex ] );
			}
			else
			{
				// Only fresh inserts are limited by maxLength; cycling replaces a character in
				// place, so it also works when the buffer is full.
				if( text.length() >= maxLength )
				{
					return false;
				}
				cycleIndex = 0;
				text.insert( cursor, charTable[ tableIndex ][ keyCode ][ cycleIndex ] );
			}
			setCursor( cursor + 1 );
		}
		// Returns true whenever the slot exists in the current table, which includes a full buffer
		// that was checked earlier.
		return charTable[ tableIndex ].length > keyCode;
	}

	private void deleteChar()
	{
		if( 0 < cursor && cursor <= text.length() )
		{
			text.deleteCharAt( cursor - 1 );
			setCursor( cursor - 1 );
		}
	}

	private void setCursor( final int newPosition )
	{
		// Positions outside 0 to length are ignored, so moving left at 0 or right at the end does
		// nothing.
		if( newPosition < 0 || text.length() < newPosition )
		{
			return;
		}
		cursor = newPosition;
		if( font == null )
		{
			return;
		}
		final String displayedText = getText( true );
		final int l = displayedText.length();
		int rightWidth;
		// When the cursor moves back before the window, the window start follows it. viewEnd is
		// then pushed right while the summed character widths stay under viewPadding.
		if( cursor < viewEnd )
		{
			if( cursor < viewStart )
			{
				viewStart = cursor;
			}
			viewEnd = viewStart;
			rightWidth = 0;
			while( viewEnd < l && ( rightWidth += font.charWidth( displayedText.charAt( viewEnd ) ) ) < viewPadding )
			{
				viewEnd++;
			}
		}
		else
		{
			// When the cursor moves forward, characters are dropped from the left until the width
			// from viewStart up to and including the cursor fits within viewPadding.
			rightWidth = font.substringWidth( displayedText, viewStart, cursor + 1 - viewStart );
			while( viewStart < l && viewPadding < rightWidth )
			{
				rightWidth -= font.charWidth( displayedText.charAt( viewStart ) );
				viewStart++;
			}
			viewEnd = cursor + 1;
		}
	}

	private void setMaxLength(int maxLength)
	{
		if(maxLength >= 0)
		{
			this.maxLength = maxLength;
			text.ensureCapacity(maxLength + 5);
		}
	}

	public final void setText(String text)
	{
		if(text != null)
		{
            // Text longer than maxLength is cut to its first maxLength characters, and the cursor
            // ends up after the last one.
            this.text = new StringBuffer((text.length() < maxLength) ? text : text.substring(0, maxLength));
			setMaxLength(maxLength);
			lastKey = -1;
			viewStart = 0;
			viewEnd = 1;
			lastKeyTime = 0;
			lastEditTime = 0;
			setCursor(this.text.length());
		}
	}

	public final String getText( boolean showCaretChar )
	{
		if( masked )
		{
			return getMaskedText( showCaretChar );
		}
		else
		{
			if( !showCaretChar )
			{
				return text.toString();
			}
			// The caret is inserted into the live buffer and removed again straight away, so the
			// stored text is unchanged after the call.
			final String caretText = text.insert( cursor, cursorChar ).toString();
			text.deleteCharAt( cursor );
			return caretText;
		}
	}

	public final String getTrimmedText()
	{
		return text.toString().trim();
	}

	private String getMaskedText( boolean showCaretChar )
	{
		char[] maskedText = new char[ text.length() + ( showCaretChar ? 1 : 0 ) ];

		for( int i = 0; i < maskedText.length; i++ )
		{
			// Masked output has one '*' per character, with the caret character at the cursor slot
			// when requested.
			maskedText[ i ] = showCaretChar && i == cursor ? cursorChar : '*';
		}
		return String.valueOf( maskedText );
	}
}
