/*
 * Static helpers for text layout and small conversions. They cover word wrapping to a pixel width,
 * truncation with "..", image loading that returns null on failure, checking a six-character code,
 * date formatting, day differences, and language and action-type mapping.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextUtil {
	

	/**
	 * Breaks after the last space or newline seen, or mid-word when one word alone is too wide.
	 * countLines runs the same loop first to size the array, so both loops must stay identical.
	 * Example with 5-pixel characters and maxWidth 20: "ab cd ef" gives "ab ", "cd ", "ef".
	 */
	public static char[][] wrapText(final char[] text, final int maxWidth,
			final Font font) {
		if (text.length == 0) {
			// Empty input gives one empty line, matching countLines returning 1.
			return new char[1][0];
		}

		final char[][] lines = new char[countLines(text, maxWidth, font)][];
		int length = 0, delimWidth = 0, lineStart = 0;
		int line = 0, currentWidth = 0;
		final int spaceWidth = font.charWidth(' ');
		final int lineBreakWidth = font.charWidth('\n');
		for (int i = 0; i <= text.length; i++) {
			// A virtual newline past the end flushes the last line.
			final char c = i == text.length ? '\n' : text[i];
			if (c == '\n') {
				length = i;
				// Pushing currentWidth past maxWidth forces a break. delimWidth is set so the
				// later subtraction of delimWidth plus spaceWidth resets currentWidth to exactly
				// 0.
				currentWidth = maxWidth + 1;
				delimWidth = currentWidth - spaceWidth + lineBreakWidth;
			} else if (c == ' ') {
				length = i;
				// delimWidth is the width before this space. At a break, currentWidth minus
				// delimWidth and one space is the width of the text after the space, which carries
				// over. In the example, 25 - (10 + 5) leaves 10 for "cd".
				delimWidth = currentWidth;
			}
			currentWidth += font.charWidth(c);
			if (currentWidth > maxWidth) {
				// No delimiter since the line start means the word is too wide on its own. It is
				// cut before the current character, which then opens the next line with its own
				// width.
				if (length == lineStart) {
					length = i;
					currentWidth = font.charWidth(c);
					lines[line] = subArray(text, lineStart, length);
					delimWidth = 0;
				} else {
					// The kept line includes its delimiter unless it ends at the text's end. A
					// newline kept this way is turned into a space.
					lines[line] = subArray(text, lineStart, length
							+ (length == text.length ? 0 : 1));
					char tmp = lines[line][lines[line].length - 1];
					lines[line][lines[line].length - 1] = tmp == '\n' ? ' '
							: tmp;
					currentWidth -= delimWidth + spaceWidth;
				}
				// The next line begins after the delimiter that ended this one, or at the cut
				// character after a mid-word break.
				lineStart = length
						+ (length == text.length || text[length] == '\n'
								|| text[length] == ' ' ? 1 : 0);
				length = lineStart;
				line++;
			}
		}
		return lines;
	}

	private static char[] subArray(final char[] src, final int offset,
			final int end) {
		// Copies src from offset up to, but not including, end. Equal values give an empty line.
		final char[] copy = new char[end - offset];
		System.arraycopy(src, offset, copy, 0, end - offset);
		return copy;
	}

	private static int countLines(final char[] text, final int maxWidth,
			final Font font) {
		if (text.length == 0) {
			return 1;
		}

		int length = 0, delimWidth = 0, lineStart = 0;
		int numLines = 0, lineWidth = 0;
		final int spaceWidth = font.charWidth(' ');
		final int lineBreakWidth = font.charWidth('\n');
		for (int i = 0; i <= text.length; i++) {
			final char c = i == text.length ? '\n' : text[i];
			if (c == '\n') {
				length = i;
				lineWidth = maxWidth + 1;
				delimWidth = lineWidth - spaceWidth + lineBreakWidth;
			} else if (c == ' ') {
				length = i;
				delimWidth = lineWidth;
			}
			lineWidth += font.charWidth(c);
			if (lineWidth > maxWidth) {
				if (length == lineStart) {
					length = i;
					lineWidth = font.charWidth(c);
					delimWidth = 0;
				} else {
					lineWidth -= delimWidth + spaceWidth;
				}
				lineStart = length
						+ (length == text.length || text[length] == '\n'
								|| text[length] == ' ' ? 1 : 0);
				length = lineStart;
				numLines++;
			}
		}
		return numLines;
	}

	/**
	 * Returns null instead of throwing when an IOException occurs, so callers must check for null.
	 */
	public static Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		} catch (final IOException e) {
			System.err.println("Could not load image: " + path
					+ " due to the error: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Accepts four digits, the first not '0', followed by two upper-case letters. For example,
	 * "1234AB" passes, while "0123AB" and "1234ab" fail.
	 */
	public static boolean isValidCode(final String code) {
		// is exactly 6 characters long?
		final char[] text = code.toCharArray();
		if (text.length != 6) {
			return false;
		} else {
			// is the first part digits only?
			for (int i = 0; i < 4; i++) {
				if (!Character.isDigit(text[i])) {
					return false;
				}
			}
			// is first digit non-zero?
			if (text[0] == '0') {
				return false;
			}
			// is last part upper case
			for (int i = 4; i < 6; i++) {
				if (!Character.isUpperCase(text[i])) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isDigit(final int c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Builds "year-MM-dd HH:mm:ss" in the default time zone, zero-padding every field except the
	 * year. Calendar months start at 0, hence the +1. A null date gives zeros in the same layout.
	 */
	public static String formatDate(final Date date) {
		System.out.println("Date: " + date);
		String result = null;
		if (date == null) {
			result = "0000-00-00 00:00:00";
		} else {

			StringBuffer buf = new StringBuffer();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			buf.append(year);
			buf.append('-');
			if (month < 10)
				buf.append('0');
			buf.append(month);
			buf.append('-');
			if (day < 10)
				buf.append('0');
			buf.append(day);
			buf.append(' ');
			if (hour < 10)
				buf.append('0');
			buf.append(hour);
			buf.append(':');
			if (minute < 10)
				buf.append('0');
			buf.append(minute);
			buf.append(':');
			if (second < 10)
				buf.append('0');
			buf.append(second);

			result = buf.toString();
		}
		return result;
	}

	public static int daysBetween(final Date day0, final Date day1) {
		// Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
		return (int) ((day1.getTime() - day0.getTime()) / 86400000L);
	}

	public static int forLanguage(final String language) {
		// Case-sensitive, and any value other than "NL" maps to 1.
		return language.equals("NL") ? 2 : 1;
	}

	public static String getActionName(final int type) {
		return type == 2
				? "CALL"
				: type == 1 ? "SHOW" : "UNKNOWN";
	}

	/**
	 * Drops characters from the end until the rest fits, then cuts one more and appends "..". With
	 * 5-pixel characters and width 12, "abcde" keeps "ab", and substring(0, 1) returns "a..".
	 */
	public static String truncate(final String text, final Font font,
			final int width) {
		int textWidth = font.stringWidth(text);
		if (textWidth <= width) {
			return text;
		} else {
			int i = text.length() - 1;
			while (i >= 0 && textWidth > width) {
				textWidth -= font.charWidth(text.charAt(i));
				i--;
			}
			return text.substring(0, i) + "..";
		}
	}

}
