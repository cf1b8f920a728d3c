/*
 * Covers the coupon download. After a restart the MIDlet asks to update, then fetches only what
 * changed since the last update and sends the uses stored offline. When the server has a newer
 * application version, the download row offers that version instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetec.midlet.MainMidlet;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** Downloading coupons (job 3). */
public class DownloadTest extends PhoneTestCase {
    @Test
    public void aLaterStartAsksThenFetchesOnlyTheChangesAndSendsTheUsesKeptOffline() throws Exception {
        register();
        // Appends one new coupon and one removal of coupon 1001 to the server's data file: the
        // changes that the next update must bring.
        Files.write(data, Arrays.asList(
            "coupon\t1003\t2099-01-01 00:00:00\t110\tFree bag\tGratis tas\tA bag with any jeans.\tEen tas bij elke jeans.\t30\t1\tOne a day.\tEen per dag.\t2\tSHOW\t0\tSS-1003",
            "removed\tcoupon\t1001\t2099-01-01 00:00:00"), StandardOpenOption.APPEND);
        // A use kept on the phone, which the update must send.
        CouponDatabase.saveUsedCoupon(1000, 1, new Date());

        restart();
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_30") + "\n[Ja | Niet nu]", text());
        press(LEFT_SOFT);
        waitFor(MainMenuScreen.class);

        // Record 2 is the update request; it must ask for changes since the saved stamp and report
        // one coupon changed and one removed.
        assertTrue(server.records.get(2), server.records.get(2).matches("updateData 1 since 2\\d\\d\\d-.*, coupon: 1 changed, 1 removed, category: 0 changed, .*"));
        assertTrue(waitForRecord("markUsedCoupons 1 c_id=1000 c_method=SHOW").contains("c_date="));
        assertTrue(text(), text().startsWith("MainMenuScreen\nMode (2)\nEten & drinken (1)\nVrije tijd (0)\nSpecials (2)\n"));
        CouponDatabase saved = new CouponDatabase();
        saved.loadData();
        saved.loadUsedCoupons();
        assertEquals(3, saved.coupons.length);
        assertEquals("Free bag", saved.findCouponById(1003).name);
        // Once sent, the stored uses are cleared from the phone.
        assertEquals(0, saved.usedCouponIds.length);
    }

    @Test
    public void aNewerVersionShowsItsUrlAndOpensIt() throws Exception {
        register();
        publishANewerVersion();
        choose("Q-pons ophalen");
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_30") + "\n[Ja | Nee]", text());
        press(LEFT_SOFT);
        acceptTheNewVersion();
    }
}
