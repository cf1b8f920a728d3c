/*
 * Takes a coupon from its screen to its use as a registered user. A shop use is sent to the server
 * at once and lowers the saved count. In on-demand mode the use is stored on the phone, and the
 * last use removes the coupon. A phone use goes on to a store list whose row opens a tel: request.
 * The store-locations row reaches one shop's details and leads back again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Viewing and using a coupon (job 7), calling a store (job 8) and the store locations (job 9). */
public class CouponUseTest extends PhoneTestCase {
    @Test
    public void aConfirmedUseInTheShopIsSentAtOnceAndShowsTheBarcode() throws Exception {
        register();
        choose("Specials");
        waitFor(ItemListScreen.class);
        choose("Gratis drankje");
        waitFor(CouponScreen.class);
        choose("Gebruiken in de (web)winkel");
        waitFor(OptionListScreen.class);
        // The question shows two coupons left and one to hand in; the right soft key has no label,
        // so its slot prints null.
        assertEquals("OptionListScreen\n2 Q-pon(s) over, 1 Q-pon inwisselen?\nJa\nNee\nJa, niet meer vragen\n[Ok | null]", text());
        choose("Ja");
        waitFor(StepScreen.class);

        // The record is matched only up to c_date=, because the date that is sent differs on every
        // run.
        assertTrue(waitForRecord("markUsedCoupons 1 c_id=1000 c_method=SHOW c_date=").length() > 0);
        assertTrue(text(), text().startsWith("StepScreen\nGratis drankje bij elke pizza\n\n[image]\nPR-1000\n"));
        press(LEFT_SOFT); // done
        waitFor(MainMenuScreen.class);
        CouponDatabase saved = new CouponDatabase();
        saved.loadData();
        // The saved count drops from the 2 shown in the question to 1 after one use.
        assertEquals(1, saved.findCouponById(1000).count);
    }

    @Test
    public void aUseOnDemandIsKeptAndTheLastUseRemovesTheCoupon() throws Exception {
        register();
        Settings settings = new Settings();
        settings.load();
        settings.connectionMode = 2; // Q-pon connection: on demand
        settings.save();
        restartAndSkipTheUpdate();
        choose("Eten & drinken");
        waitFor(CouponMenuScreen.class);
        choose("Pizza Roma");
        waitFor(ItemListScreen.class);
        choose("Tweede pizza");
        waitFor(CouponScreen.class);
        choose("Bellen om te gebruiken");
        waitFor(OptionListScreen.class);
        // The third answer both confirms the use and turns off confirmUse, which is checked below.
        choose("Ja, niet meer vragen");
        waitFor(StepScreen.class);

        assertTrue(text(), text().startsWith("StepScreen\nTweede pizza halve prijs\n\nPR-1001\n"));
        CouponDatabase saved = new CouponDatabase();
        saved.loadData();
        saved.loadUsedCoupons();
        // The coupon's last use removed it, while the used-coupon list keeps its id; the value 2
        // stored with it matches the phone choice made above.
        assertNull(saved.findCouponById(1001));
        assertEquals(1001, saved.usedCouponIds[0]);
        assertEquals(2, saved.usedCouponCounts[0]);
        settings.load();
        assertFalse(settings.confirmUse);
        // No markUsedCoupons line reached the server: in on-demand mode the use waits on the
        // phone.
        assertFalse(server.records.toString().contains("markUsedCoupons"));
    }

    @Test
    public void afterAUseByPhoneNextListsTheStoresAndCallOpensTheNumber() throws Exception {
        register();
        choose("Specials");
        waitFor(ItemListScreen.class);
        choose("Gratis drankje");
        waitFor(CouponScreen.class);
        choose("Bellen om te gebruiken");
        waitFor(OptionListScreen.class);
        choose("Ja");
        waitFor(StepScreen.class);
        press(LEFT_SOFT); // next
        waitFor(StoreListScreen.class);
        assertEquals("StoreListScreen\nWinkellocaties:\nPizza Roma Centrum | 0301234567\nPizza Roma Noord | 0307654321\n[Bellen | null]", text());
        choose("Pizza Roma Noord");
        // Choosing a store ends the MIDlet after it asks the platform to open a tel: URL with that
        // store's number.
        waitForExit();
        assertEquals(Arrays.asList("tel:0307654321"), platformRequests);
    }

    @Test
    public void theStoreLocationsRowListsTheAdvertisersStoresAndOneStoresDetails() throws Exception {
        register();
        choose("Eten & drinken");
        waitFor(CouponMenuScreen.class);
        choose("Pizza Roma");
        ItemListScreen coupons = waitFor(ItemListScreen.class);
        choose("Winkellocaties");
        StoreListScreen stores = waitFor(StoreListScreen.class);
        assertEquals("StoreListScreen\nWinkels in de buurt:\nPizza Roma Centrum | Oudegracht 12, Utrecht\n"
            + "Pizza Roma Noord | Amsterdamsestraatweg 80, Utrecht\n[Kiezen | Terug]", text());
        choose("Pizza Roma Noord");
        waitFor(DetailScreen.class);
        assertEquals("DetailScreen\nPizza Roma Noord\nAmsterdamsestraatweg 80, Utrecht\n0307654321\n[null | Terug]", text());
        press(RIGHT_SOFT);
        // Each right soft key brings back the very same screen object, so going back keeps the
        // earlier screens instead of rebuilding them.
        assertEquals(stores, waitFor(StoreListScreen.class));
        press(RIGHT_SOFT);
        assertEquals(coupons, waitFor(ItemListScreen.class));
    }
}
