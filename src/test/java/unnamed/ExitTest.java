/*
 * Checks the quit question from the first-run location screen and from the home list: No returns
 * to the very same screen, and Yes ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.quatetec.midlet.MainMidlet;

import org.junit.Test;

/** Exit (job 13). */
public class ExitTest extends PhoneTestCase {
    @Test
    public void noReturnsToTheScreenItLeftYesEndsTheMidlet() throws Exception {
        boot();
        PostcodeScreen location = waitFor(PostcodeScreen.class);
        press(RIGHT_SOFT);
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_58") + "\n[Ja | Nee]", text());
        press(RIGHT_SOFT);
        assertEquals(location, waitFor(PostcodeScreen.class));
        enterLocationAndNumber();
        MainMenuScreen home = waitFor(MainMenuScreen.class);
        // The first right key asks the question and the second answers No, which leaves the home
        // list in place.
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(home, waitFor(MainMenuScreen.class));
        press(RIGHT_SOFT);
        waitFor(InfoScreen.class);
        press(LEFT_SOFT);
        waitForExit();
    }
}
