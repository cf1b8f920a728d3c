/*
 * Walks the three ways the home list offers coupons, each time as a registered user. A category
 * leads to its advertisers and then to their coupons. The advertiser view is switched on in the
 * saved settings before a restart. The specials row lists only the coupons marked special.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Browsing by category (job 4), by advertiser (job 5) and the specials (job 6). */
public class BrowseTest extends PhoneTestCase {
    @Test
    public void byCategoryListsItsAdvertisersThenTheirCouponsInIt() throws Exception {
        register();
        choose("Eten & drinken");
        waitFor(CouponMenuScreen.class);
        assertEquals("CouponMenuScreen\nPizza Roma (2)\n[Kiezen | Terug]", text());
        choose("Pizza Roma");
        waitFor(ItemListScreen.class);
        // A regex: the pipes and parentheses are escaped because each row prints its label, days
        // left and count with literal pipes between them.
        assertTrue(text(), text().matches("ItemListScreen\nWinkellocaties\n"
            + "Gratis drankje bij elke pizza \\| Verloopt na 29 dag\\(en\\) \\| \\(2\\)\n"
            + "Tweede pizza halve prijs \\| Verloopt na 29 dag\\(en\\) \\| \\(1\\)\n\\[Kiezen \\| Terug\\]"));
        choose("Tweede pizza");
        waitFor(CouponScreen.class);
        assertTrue(text(), text().startsWith("CouponScreen\nTweede pizza halve prijs\nBestel twee pizza's, betaal de helft voor de tweede.\n"));
    }

    @Test
    public void byAdvertiserListsTheAdvertisersThenTheirCoupons() throws Exception {
        register();
        Settings settings = new Settings();
        settings.load();
        // Mode 1 makes MainMenuScreen list advertisers instead of categories; the restart lets the
        // MIDlet start with the saved value.
        settings.menuView = 1;
        settings.save();
        restartAndSkipTheUpdate();
        assertTrue(text(), text().startsWith("MainMenuScreen\nPizza Roma (2)\nStyle Store (1)\nSpecials (2)\n"));
        choose("Style Store");
        waitFor(ItemListScreen.class);
        assertTrue(text(), text().matches("ItemListScreen\nWinkellocaties\n10% korting op alle jeans \\| Verloopt na 59 dag\\(en\\) \\| \\(3\\)\n.*"));
    }

    @Test
    public void specialsListTheCouponsMarkedSpecial() throws Exception {
        register();
        choose("Specials");
        waitFor(ItemListScreen.class);
        assertTrue(text(), text().matches("ItemListScreen\nGratis drankje bij elke pizza \\|.*\n10% korting op alle jeans \\|.*\n\\[Kiezen \\| Terug\\]"));
    }
}
