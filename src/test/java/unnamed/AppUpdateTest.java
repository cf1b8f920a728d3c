package unnamed;

import static org.junit.Assert.assertEquals;

import com.quatetec.midlet.MainMidlet;

import java.nio.file.Files;
import java.util.Arrays;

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
        assertEquals(settings, waitFor(CouponMenuScreen.class));

        Files.write(data, new String(Files.readAllBytes(data)).replace("version\t1.0.0", "version\t1.0.1").getBytes());
        choose("Q-pon applicatie updaten");
        waitFor(InfoScreen.class);
        press(LEFT_SOFT);
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_66") + "\n[Ok | null]", text());
        press(LEFT_SOFT);
        waitForExit();
        assertEquals(Arrays.asList("http://www.coupon-server.example/download/Q-pon.jad"), platformRequests);
    }
}
