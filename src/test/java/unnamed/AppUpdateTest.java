/*
 * Checks the settings row that updates the application. While the server has no newer version,
 * confirming returns to the settings menu; once a newer one is published, confirming leads to the
 * new-version message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.quatetec.midlet.MainMidlet;

import org.junit.Test;

/** Updating the application (job 11). */
public class AppUpdateTest extends PhoneTestCase {
    @Test
    public void noNewerVersionReturnsToSettingsANewerOneIsOpened() throws Exception {
        register();
        choose("Instellingen");
        CouponMenuScreen settings = waitFor(CouponMenuScreen.class);
        choose("Q-pon applicatie updaten");
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_26") + "\n[Ja | Nee]", text());
        press(LEFT_SOFT);
        // Equality with the earlier object shows that the same menu came back, not a new one.
        assertEquals(settings, waitFor(CouponMenuScreen.class));

        publishANewerVersion();
        choose("Q-pon applicatie updaten");
        waitFor(InfoScreen.class);
        press(LEFT_SOFT);
        acceptTheNewVersion();
    }
}
