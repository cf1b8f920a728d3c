/*
 * Draws one row of a settings-style menu: either a single line of text or a two-line entry, with
 * an optional arrow image at the right. The two factory methods fix the row kind and compute its
 * height from the fonts and the arrow image. paint draws the background, text and separator inside
 * its own clip and then restores the caller's clip. When focused, text that is too wide scrolls
 * sideways as a marquee driven by the caller's tick counter. The return value reports whether that
 * text is wider than the space available.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRow
{
	private static final Font titleFont = Fonts.mediumFont;
	private static final Font subtitleFont = Fonts.boldFont;
	private int width = 240;
	private int rowHeight;
	private String label;
	private String[] labels;
	public int id;
	public boolean hasArrow;
	private int kind;
	/**
	 * Shared by all rows and reassigned by every constructor call, so it is loaded before either
	 * factory reads its height.
	 */
	private static Image arrowImage;

	private MenuRow( int id, boolean hasArrow )
	{
		this.id = id;
		this.hasArrow = hasArrow;
		arrowImage = Icons.getInstance().settingIcon;
	}

	public static MenuRow createSingle( String label, int id, boolean hasArrow )
	{
		MenuRow m = new MenuRow( id, hasArrow );
		m.label = label;
		m.kind = 0;
		// Height is the font height plus 2, raised to the arrow height plus 2 if the arrow is
		// taller. For example, a 16-pixel font with a 20-pixel arrow gives a row height of 22.
		m.rowHeight = titleFont.getHeight() + 2;
		int minHeight = arrowImage.getHeight() + 2;
		if( m.rowHeight < minHeight )
		{
			m.rowHeight = minHeight;
		}
		return m;
	}

	public static MenuRow createDouble( String text0, String text1, int id, boolean hasArrow )
	{
		MenuRow m = new MenuRow( id, hasArrow );
		m.labels = new String[]{ text0, text1 };
		m.kind = 1;
		// Two stacked lines: the title font for the lower line and the subtitle font for the upper
		// line.
		m.rowHeight = titleFont.getHeight() + subtitleFont.getHeight() + 2;
		int minHeight = arrowImage.getHeight() + 2;
		if( m.rowHeight < minHeight )
		{
			m.rowHeight = minHeight;
		}
		return m;
	}

	public final boolean paint( Graphics g, int x, int y, int tick, boolean focused, boolean firstOfGroup )
	{
		boolean truncated = false;
		// The caller's clip is saved here and put back at the end, so drawing one row never
		// narrows the clip for later rows.
		int clip[] = new int[ 4 ];
		clip[ 0 ] = g.getClipX();
		clip[ 1 ] = g.getClipY();
		clip[ 2 ] = g.getClipWidth();
		clip[ 3 ] = g.getClipHeight();
		g.setClip( x, y, width, this.getHeight() );

		int ly = y;
		if( firstOfGroup )
		{
			g.setColor( 0xF9B242 );
			// The y arguments are evaluated left to right, so both ends of the line share the
			// current ly and ly then moves down by one pixel.
			g.drawLine( x, ly, width, ly++ );
			g.setColor( 0xFFFFFF );
			g.drawLine( x, ly, width, ly++ );
		}
		g.setColor( focused ? 0xF8D583 : 0xFEF3E6 );
		g.fillRect( x, ly, width, rowHeight );
		ly += rowHeight;

		// Text width leaves 5 pixels on the left plus 22 for the arrow, or 2 without it. With the
		// 240-pixel width this gives 213 or 233 pixels.
		int availableW = width - ( hasArrow ? 22 : 2 ) - 5;
		g.setClip( 5, ly - rowHeight, availableW, rowHeight );
		if( kind == 0 )
		{
			String s = label;
			g.setColor( 0 );
			g.setFont( titleFont );
			if( focused )
			{
				int textWidth = titleFont.stringWidth( s );
				truncated = textWidth > availableW;
				// Marquee offset that wraps every text width plus a 20-pixel gap. For a 300-pixel
				// label at tick 310, scrollX is 310, so the text starts at x = -305.
				int scrollX = tick % ( 20 + textWidth );

				g.drawString( s, 5 - scrollX, ly - 2, Graphics.LEFT | Graphics.BOTTOM );
				// A second copy trails the first by text width plus 20 once the first has scrolled
				// far enough to leave room. In the example above it is drawn at x = 15.
				if( truncated && textWidth + 20 - scrollX < availableW )
				{
					g.drawString( s, 5 - scrollX + textWidth + 20, ly - 2, Graphics.LEFT | Graphics.BOTTOM );
				}
			}
			else
			{
				s = TextUtil.truncate( s, titleFont, availableW );
				g.drawString( s, 5, ly - 2, Graphics.LEFT | Graphics.BOTTOM );
			}
		}
		else
		{
			// labels[1] goes on the bottom line in the title font and is always truncated.
			// labels[0] sits one subtitle height above it and is the part that scrolls when the
			// row is focused.
			String s = labels[ 1 ];
			g.setColor( 0 );
			g.setFont( titleFont );
			g.drawString( TextUtil.truncate( s, titleFont, availableW ), 5, ly - 1, Graphics.LEFT | Graphics.BOTTOM );
			s = labels[ 0 ];
			g.setFont( subtitleFont );
			if( focused )
			{
				int textWidth = subtitleFont.stringWidth( s );
				truncated = textWidth > availableW;
				int scrollX = tick % ( 20 + textWidth );
				g.drawString( s, 5 - scrollX, ly - subtitleFont.getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM );
				if( truncated )
				{
					g.drawString( s, 5 - scrollX + textWidth + 20, ly - subtitleFont.getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM );
				}

			}
			else
			{
				s = TextUtil.truncate( s, subtitleFont, availableW );
				g.drawString( s, 5, ly - subtitleFont.getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM );
			}

		}
		// The clip is widened back to the full row, plus one pixel, so the separator line and
		// arrow can be drawn outside the text area.
		g.setClip( x, y, width, this.getHeight() + 1 );

		g.setColor( focused ? 0x73AD4E : 0xF9B242 );
		g.drawLine( x, ly - 1, width, ly - 1 );

		if( hasArrow )
		{
			g.drawImage( arrowImage, x + width - 5, y + rowHeight / 2, Graphics.VCENTER | Graphics.RIGHT );
		}
		g.setClip( clip[ 0 ], clip[ 1 ], clip[ 2 ], clip[ 3 ] );

		return truncated;
	}

	/**
	 * The extra pixel is the separator line drawn just below the filled area.
	 */
	public final int getHeight()
	{
		return rowHeight + 1;
	}
}
