/*
 * Tests CouponDatabase without screens. A database built from three coupons, three categories, two
 * advertisers and three shops is checked for lookups, counts, category sorting, a second merge, a
 * save and reload, and clearing. Coupons reach advertisers only through their shop ids. The
 * emulator is booted before each test so that the record store can be used.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The coupon database's rules: merge and removal, lookups and counts, the record store. */
public class CouponDatabaseTest extends PhoneTestCase {
    private static final long DAY = 86400000L;

    @Before
    public void bootForTheRecordStore() {
        boot();
    }

    /**
     * The special argument goes into status: coupons 1 and 3 get 1, which makes
     * countFeaturedCoupons return 2. Each coupon has count 1 and 10 valid days from now.
     */
    private static Offer coupon(long id, long[] shops, long[] categories, int special) {
        Offer offer = new Offer();
        offer.offerId = id;
        offer.name = offer.nameAlt = offer.description = offer.descriptionAlt = offer.details = offer.detailsAlt = "coupon " + id;
        offer.methodOfUse = "SHOW";
        offer.barcode = "B" + id;
        offer.shopIds = shops;
        offer.categoryIds = categories;
        offer.status = special;
        offer.count = 1;
        offer.validDays = 10;
        offer.startTime = System.currentTimeMillis();
        return offer;
    }

    /**
     * The position becomes sortOrder: keys 1, 2 and 3 get 3, 1 and 2, so sortCategories puts key 2
     * first and key 1 last.
     */
    private static LabeledItem category(long id, int position) {
        LabeledItem category = new LabeledItem();
        category.key = id;
        category.name = category.nameAlt = "category " + id;
        category.sortOrder = position;
        return category;
    }

    private static ImageEntry advertiser(long id) {
        ImageEntry advertiser = new ImageEntry();
        advertiser.advertiserId = id;
        advertiser.name = "advertiser " + id;
        return advertiser;
    }

    private static Shop shop(long id, long advertiserId) {
        Shop shop = new Shop();
        shop.shopId = id;
        shop.advertiserId = advertiserId;
        shop.shopName = shop.shopAddress = shop.shopPhone = "shop " + id;
        return shop;
    }

    /** Two advertisers: 10 with shops 100 and 101, 11 with shop 110; three categories. */
    private static CouponDatabase database() {
        CouponDatabase db = new CouponDatabase();
        // Each kind of data comes with an empty array of ids to remove; the last two arguments are
        // a Date and the server stamp that is later read back as serverLastUpdate.
        db.mergeData(
            new Offer[] {coupon(1, new long[] {100, 101}, new long[] {1}, 1), coupon(2, new long[] {101}, new long[] {1, 2}, 0),
                coupon(3, new long[] {110}, new long[] {2}, 1)}, new long[0],
            new LabeledItem[] {category(1, 3), category(2, 1), category(3, 2)}, new long[0],
            new ImageEntry[] {advertiser(10), advertiser(11)}, new long[0],
            new Shop[] {shop(100, 10), shop(101, 10), shop(110, 11)}, new long[0],
            new Date(), "2026-12-01 10:00:00");
        return db;
    }

    private static long[] ids(Offer[] offers) {
        long[] ids = new long[offers.length];
        for (int i = 0; i < offers.length; i++) {
            ids[i] = offers[i].offerId;
        }
        return ids;
    }

    @Test
    public void lookupsAndCountsFollowTheShopsAdvertisersAndCategories() {
        CouponDatabase db = database();
        // Advertiser 10 owns shops 100 and 101, so coupon 1 (both shops) and coupon 2 (shop 101)
        // match; coupon 3 sits in shop 110, which belongs to advertiser 11.
        assertArrayEquals(new long[] {1, 2}, ids(db.findCouponsByAdvertiser(10)));
        assertArrayEquals(new long[] {2}, ids(db.findCouponsByAdvertiserAndCategory(10, 2)));
        assertEquals(2, db.findShopsByAdvertiser(10).length);
        // The counts follow array order: category 1 holds coupons 1 and 2, category 2 holds
        // coupons 2 and 3, and category 3 holds none. Advertiser 10 has two coupons and advertiser
        // 11 has one.
        assertArrayEquals(new int[] {2, 2, 0}, db.countCouponsPerCategory());
        assertArrayEquals(new int[] {2, 1}, db.countCouponsPerAdvertiser());
        assertArrayEquals(new int[] {1, 1}, db.countAdvertiserCouponsInCategory(2));
        assertEquals(2, db.countFeaturedCoupons());
        db.sortCategories();
        assertEquals(2, db.categories[0].key);
        assertEquals(1, db.categories[2].key);
    }

    @Test
    public void aMergeRemovesThenReplacesAndAddsByIdInEveryList() {
        CouponDatabase db = database();
        Offer changed = coupon(2, new long[] {101}, new long[] {3}, 0);
        // Coupon 1, category 3, advertiser 11 and shop 110 are removed by id. Coupon 2 is
        // replaced, coupon 4 and category 4 are added, and shop 101 now names advertiser 11.
        db.mergeData(new Offer[] {changed, coupon(4, new long[] {100}, new long[] {3}, 0)}, new long[] {1},
            new LabeledItem[] {category(4, 4)}, new long[] {3},
            new ImageEntry[0], new long[] {11},
            new Shop[] {shop(101, 11)}, new long[] {110},
            new Date(), "2026-12-02 10:00:00");
        // Coupon 1 is gone, coupon 2 keeps its place and coupon 4 is appended, giving ids 2, 3, 4.
        // Three categories remain because 3 left and 4 came in at the end.
        assertArrayEquals(new long[] {2, 3, 4}, ids(db.coupons));
        assertEquals(changed, db.findCouponById(2));
        assertEquals(3, db.categories.length);
        assertEquals(4, db.categories[2].key);
        assertEquals(1, db.advertisers.length);
        assertEquals(2, db.shops.length);
        // Removing advertiser 11 leaves in place the shop that names it.
        assertEquals(11, db.findShopById(101).advertiserId);
        assertNull(db.findShopById(110));
        assertEquals("2026-12-02 10:00:00", db.serverLastUpdate);
    }

    @Test
    public void theRecordStoreKeepsEveryFieldAndTheImagesAndDropsExpiredCoupons() throws Exception {
        CouponDatabase db = database();
        Image image = Image.createRGBImage(new int[] {0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC}, 2, 2, false);
        db.coupons[0].image = image;
        db.coupons[0].barcodeImage = image;
        db.advertisers[0].logo = image;
        db.categories[0].icon = image;
        db.coupons[2].startTime -= 11 * DAY; // ten valid days are over
        db.saveData();

        CouponDatabase loaded = new CouponDatabase();
        // Coupon 3 started eleven days back with ten valid days, and it must not appear once this
        // call and loadData have run.
        loaded.removeExpiredCoupons();
        loaded.loadData();
        long[] kept = ids(loaded.coupons);
        Arrays.sort(kept); // the record store enumerates in no set order
        assertArrayEquals(new long[] {1, 2}, kept);
        Offer coupon = loaded.findCouponById(1);
        assertArrayEquals(new long[] {100, 101}, coupon.shopIds);
        assertArrayEquals(new long[] {1}, coupon.categoryIds);
        assertEquals("B1", coupon.barcode);
        assertEquals(1, coupon.status);
        assertEquals(db.coupons[0].startTime, coupon.startTime);
        int[] pixels = new int[4];
        // Reads the 2x2 barcode pixels; the last pixel matching shows that the image data came
        // back, not just its size.
        coupon.barcodeImage.getRGB(pixels, 0, 2, 0, 0, 2, 2);
        assertEquals(0xFFAABBCC, pixels[3]);
        assertEquals(2, loaded.advertisers[0].logo.getWidth());
        assertEquals(2, loaded.categories[0].icon.getHeight());
        assertNull(loaded.advertisers[1].logo);
        assertEquals(3, loaded.shops.length);
        assertEquals("2026-12-01 10:00:00", loaded.serverLastUpdate);
        assertEquals(db.lastUpdate, loaded.lastUpdate);
    }

    @Test
    public void clearingAlsoEmptiesTheListsWhenNothingWasSavedYet() {
        CouponDatabase db = database(); // merged, never saved
        db.clearAll();
        assertEquals(0, db.coupons.length);
        assertEquals(0, db.shops.length);
        assertEquals("0000-00-00 00:00:00", db.serverLastUpdate);
    }

    @Test
    public void daysLeftCountFromTheDownloadAndGoBelowZeroOnceOver() {
        Offer offer = coupon(1, new long[0], new long[0], 0);
        // After 3.5 of 10 days, 6.5 days are left and 6 is shown. Once 8 more days pass, 11.5 days
        // are gone, and -1.5 shows as -1: the fraction is cut toward zero.
        offer.startTime -= 3 * DAY + DAY / 2;
        assertEquals(6, offer.getDaysLeft());
        offer.startTime -= 8 * DAY;
        assertEquals(-1, offer.getDaysLeft());
    }
}
