/*
 * Unit-tests the text helpers that the screen tests rely on: postcode validation, width-bound
 * wrapping and truncation, fixed-width date formatting, URL encoding, the two language tables and
 * multi-tap key handling. Only the wrapping test boots the emulated device, because its fonts come
 * from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The text rules the jobs rest on: TextUtil, UrlEncoder, LocaleStrings and the multi-tap editor. */
public class TextRulesTest {
    @Test
    public void aPostcodeIsFourDigitsNotStartingWithZeroThenTwoCapitals() {
        // 3511AB passes. The others fail in turn by a leading zero, lower-case letters, three
        // digits and five digits.
        assertTrue(TextUtil.isValidCode("3511AB"));
        assertFalse(TextUtil.isValidCode("0511AB"));
        assertFalse(TextUtil.isValidCode("3511ab"));
        assertFalse(TextUtil.isValidCode("351AB"));
        assertFalse(TextUtil.isValidCode("35111AB"));
    }

    @Test
    public void wrappedLinesFitTheWidthAndTruncatedTextEndsWithDots() {
        PhoneTestCase.boot(); // fonts come from the emulated device
        Font font = Fonts.mediumFont;
        String text = "Please fill in either the city name or zip code of the location you like to receive your Q-pons!";
        char[][] lines = TextUtil.wrapText(text.toCharArray(), 120, font);
        StringBuilder joined = new StringBuilder();
        for (char[] line : lines) {
            // Joining the lines must give back the text exactly, so the space at each break stays
            // in one of the lines. That is why a line may exceed 120 pixels by one space width.
            assertTrue(new String(line), font.charsWidth(line, 0, line.length) <= 120 + font.charWidth(' '));
            joined.append(line);
        }
        assertTrue(lines.length > 3);
        assertEquals(text, joined.toString());

        assertEquals("Short", TextUtil.truncate("Short", font, 120));
        String cut = TextUtil.truncate(text, font, 120);
        // A cut text is a prefix of the original followed by two dots, and its width may exceed
        // 120 pixels by the width of those dots. Text that already fits comes back unchanged.
        assertTrue(cut, cut.endsWith("..") && text.startsWith(cut.substring(0, cut.length() - 2)));
        assertTrue(font.stringWidth(cut) <= 120 + font.stringWidth(".."));
    }

    @Test
    public void datesAreWrittenYearMonthDayHourMinuteSecondInTheFixedWidthOfTheEmptyDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 5, 7, 8, 9);
        // Every field is zero-padded, so 7:08:09 becomes 07:08:09. A null date gives the zero date
        // of the same 19 characters.
        assertEquals("2026-03-05 07:08:09", TextUtil.formatDate(calendar.getTime()));
        calendar.set(2026, Calendar.DECEMBER, 15, 17, 28, 39);
        assertEquals("2026-12-15 17:28:39", TextUtil.formatDate(calendar.getTime()));
        assertEquals("0000-00-00 00:00:00", TextUtil.formatDate(null));
        assertEquals("SHOW", TextUtil.getActionName(1));
        assertEquals("CALL", TextUtil.getActionName(2));
        assertEquals(2, TextUtil.forLanguage("NL"));
        assertEquals(1, TextUtil.forLanguage("EN"));
    }

    @Test
    public void urlEncodingKeepsLettersDigitsAndMarksAndEscapesTheRest() {
        assertEquals("abc-_.*09", UrlEncoder.encode("abc-_.*09"));
        // Letters, digits and - _ . * stay as they are. A space becomes +, and any other character
        // becomes % with two lower-case hex digits, so : becomes %3a.
        assertEquals("2026-12-10+17%3a50%3a40", UrlEncoder.encode("2026-12-10 17:50:40"));
        assertEquals("a%26b%3dc%40d%2b", UrlEncoder.encode("a&b=c@d+"));
    }

    @Test
    public void bothLanguagesHoldEveryKeyAndAnUnknownKeyIsAnError() throws Exception {
        LocaleStrings english = LocaleStrings.forLocale("EN");
        LocaleStrings dutch = LocaleStrings.forLocale("NL");
        assertEquals("Yes", english.getString("YES"));
        assertEquals("Ja", dutch.getString("YES"));
        // The loop checks only from English to Dutch, so a key present only in the Dutch table
        // would go unnoticed. getString on a missing key throws DataException rather than
        // returning null.
        for (Object[] entry : ((LocalizedStrings) english).getTable()) {
            assertNotNull((String) entry[0], dutch.lookup((String) entry[0]));
        }
        try {
            english.getString("STR_5");
            fail("STR_5 is no key");
        } catch (DataException expected) {
        }
    }

    private static String typeKeys(MultitapTextEditor editor, int... keys) {
        for (int key : keys) {
            editor.handleKey(key);
        }
        return editor.getText(false);
    }

    @Test
    public void multiTapCyclesAKeysLettersThenWritesLowerCaseAfterTheFirst() {
        MultitapTextEditor editor = new MultitapTextEditor(10, false, 0);
        // The first letter is upper case, so three presses of key 2 give C. A fourth press on a
        // new editor goes past the letters to the digit 2.
        assertEquals("C", typeKeys(editor, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2));
        assertEquals("2", typeKeys(new MultitapTextEditor(10, false, 0), Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2));
        // Another key commits C and starts a new letter, now lower case, giving Cd. Each -8
        // deletes the last character, and once the text is empty the next letter is upper case
        // again.
        assertEquals("Cd", typeKeys(editor, Canvas.KEY_NUM3));
        assertEquals("C", typeKeys(editor, -8));
        assertEquals("", typeKeys(editor, -8));
        assertEquals("D", typeKeys(editor, Canvas.KEY_NUM3));
    }

    @Test
    public void theEditorStopsAtItsMaximumLengthAndDeletesBeforeTheCursor() {
        // With the last argument 1, each key press writes its digit at once. The fifth digit is
        // dropped at the maximum length of 4.
        MultitapTextEditor digits = new MultitapTextEditor(4, false, 1);
        assertEquals("3511", typeKeys(digits, Canvas.KEY_NUM3, Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM7));
        // Starting from 3511 with the cursor at 4, -3 moves it to 3 and -8 deletes the 1 before
        // it, leaving 351 with the cursor at 2. -4 then moves the cursor to the end at 3, so the 7
        // is appended.
        assertEquals("351", typeKeys(digits, -3, -8, -4));
        assertEquals(3, digits.cursor);
        assertEquals("3517", typeKeys(digits, Canvas.KEY_NUM7));
    }
}
