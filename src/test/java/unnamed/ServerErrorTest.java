/*
 * Checks that a server that gives no answer, or one that answers with an error status, leads the
 * phone through an information screen and then to its exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.quatetec.midlet.MainMidlet;

import org.junit.Test;

/** Server errors (job 14). */
public class ServerErrorTest extends PhoneTestCase {
    @Test
    public void noAnswerShowsTheCommunicationErrorThenEnds() throws Exception {
        // Stopping the server before boot makes the registration call fail, which shows the
        // general STR_56 message.
        server.stop();
        boot();
        enterLocationAndNumber();
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_56") + "\n[Ok | null]", text());
        press(LEFT_SOFT);
        waitForExit();
    }

    @Test
    public void anErrorStatusShowsTheServersMessageThenEnds() throws Exception {
        register();
        server.stop();
        server = startServer(data); // a server that doesn't know the user
        // The new server has no users, so the stored id 1 is unknown to it. The first info screen
        // after a restart is the update prompt, and accepting it sends a call that returns the
        // server's error text.
        restart();
        waitFor(InfoScreen.class);
        press(LEFT_SOFT);
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\nUnknown user 1. Please register again.\n[Ok | null]", text());
        press(LEFT_SOFT);
        waitForExit();
    }
}
