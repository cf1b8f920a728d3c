/*
 * Drives the emulated phone from a first boot through the location and mobile-number forms. A
 * completed registration must reach the server's record list, store the returned id in the saved
 * settings and lead to a main menu of category counts. Incomplete input must keep the forms open
 * and send nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetec.midlet.MainMidlet;

import org.junit.Test;

/** First-run registration (job 2). */
public class RegistrationTest extends PhoneTestCase {
    @Test
    public void registrationWithACitySavesTheIdAndDownloadsTheCoupons() throws Exception {
        boot();
        waitFor(PostcodeScreen.class);
        // DOWN moves from the postcode field to the city field, so only a city is entered, and the
        // recorded line shows an empty u_zipcode.
        press(DOWN);
        type("Utrecht");
        press(LEFT_SOFT);
        waitFor(MobileNumberScreen.class);
        type("0612345678");
        press(LEFT_SOFT);
        waitFor(MainMenuScreen.class);

        // The 1 in the recorded line and the stored userId are the same id, which the server
        // returned for this first registration.
        assertEquals("registerUser 1 u_phone=0612345678 u_zipcode= u_place=Utrecht u_lang=NL u_view=CAT u_sms=1", server.records.get(0));
        Settings settings = new Settings();
        settings.load();
        assertEquals(1, settings.userId);
        assertTrue(text(), text().startsWith("MainMenuScreen\nMode (1)\nEten & drinken (2)\nVrije tijd (1)\nSpecials (2)\n"));
    }

    @Test
    public void theLocationAndNumberChecksKeepTheFormOpen() throws Exception {
        boot();
        PostcodeScreen location = waitFor(PostcodeScreen.class);
        // Ok with both fields empty gives the STR_45 message, and Ok on that message returns to
        // the postcode form.
        press(LEFT_SOFT);
        assertTrue(text().contains(MainMidlet.getString("STR_45")));
        press(LEFT_SOFT);
        waitFor(PostcodeScreen.class);
        // Four digits alone fail the postcode check with STR_44. The same form object comes back
        // with the digits kept, so typing AB completes 3511AB.
        type("3511");
        press(LEFT_SOFT);
        assertTrue(text().contains(MainMidlet.getString("STR_44")));
        press(LEFT_SOFT);
        assertEquals(location, waitFor(PostcodeScreen.class));
        type("AB");
        press(LEFT_SOFT);
        waitFor(MobileNumberScreen.class);
        // An empty number stops on STR_4. Since every check failed, no call has reached the
        // server.
        press(LEFT_SOFT);
        assertTrue(text().contains(MainMidlet.getString("STR_4")));
        assertTrue(server.records.isEmpty());
    }
}
