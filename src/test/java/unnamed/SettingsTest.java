/*
 * Exercises the settings menu on a registered phone. Each change is sent to the server as
 * setLanguage or updateUser, shows in the screens and survives in the stored Settings record
 * across a restart. The last test writes and reloads that record directly, starting from the
 * defaults of an unregistered boot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Settings (job 10). */
public class SettingsTest extends PhoneTestCase {
    @Test
    public void aNewLanguageIsToldToTheServerAndSwitchesTheTexts() throws Exception {
        register();
        choose("Instellingen");
        waitFor(CouponMenuScreen.class);
        choose("Taalkeuze");
        waitFor(SingleChoiceScreen.class);
        // The > marks the current choice. The left key reads Kiezen until another item is picked
        // and then Ok, and SELECT confirms the choice.
        assertEquals("SingleChoiceScreen\nSelecteer je taal\nEngels\n> Nederlands\n[Kiezen | null]", text());
        choose("Engels");
        assertEquals("SingleChoiceScreen\nSelecteer je taal\n> Engels\nNederlands\n[Ok | null]", text());
        press(SELECT);
        waitFor(MainMenuScreen.class);

        assertEquals("setLanguage 1 u_lang=EN", waitForRecord("setLanguage"));
        // Category names follow the new language, while the counts match the Dutch menu of the
        // registration test.
        assertTrue(text(), text().startsWith("MainMenuScreen\nFashion (1)\nFood & drinks (2)\nLeisure (1)\nSpecials (2)\nSettings\n"));
        // The restart proves the language was stored, because the update prompt now appears in
        // English.
        restart();
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\nDo you want to update your coupons?\n[Yes | Later]", text());
    }

    @Test
    public void aNewLocationIsToldToTheServerAndTheCouponsDownloadedAgain() throws Exception {
        MainMenuScreen home = register();
        choose("Locatie wijzigen");
        waitFor(PostcodeScreen.class);
        // RIGHT_SOFT leaves the location form and returns to the same main menu object.
        press(RIGHT_SOFT); // back
        assertEquals(home, waitFor(MainMenuScreen.class));
        choose("Locatie wijzigen");
        waitFor(PostcodeScreen.class);
        press(DOWN);
        type("Delft");
        press(LEFT_SOFT);
        waitFor(MainMenuScreen.class);

        // The location change is expected as the third recorded call, followed by a download from
        // the empty date 0000-00-00 00:00:00, which is a full reload. Only the first 38 characters
        // are compared, the line up to that date, because the per-kind counts follow.
        assertEquals("updateUser 1 u_phone=0612345678 u_zipcode= u_place=Delft u_lang=NL u_view=CAT u_sms=1", server.records.get(2));
        assertEquals("updateData 1 since 0000-00-00 00:00:00", server.records.get(3).substring(0, 38));
        Settings settings = new Settings();
        settings.load();
        assertEquals("Delft", settings.city);
    }

    @Test
    public void theOtherChoicesAreKeptAcrossARestart() throws Exception {
        register();
        choose("Instellingen");
        waitFor(CouponMenuScreen.class);
        choose("Bevestigingscherm");
        waitFor(SingleChoiceScreen.class);
        // Neither the confirmation choice nor the connection choice adds a record. Record 2
        // already carries u_view=ADV, and record 3 is the SMS change.
        choose("Nee, niet meer vragen");
        press(SELECT);
        waitFor(CouponMenuScreen.class);
        choose("Menuweergave");
        waitFor(SingleChoiceScreen.class);
        choose("Overzicht per adverteerder");
        press(SELECT);
        waitFor(CouponMenuScreen.class);
        choose("Q-pon verbinding");
        waitFor(SingleChoiceScreen.class);
        choose("Op aanvraag");
        press(SELECT);
        waitFor(CouponMenuScreen.class);
        choose("SMS alerts");
        waitFor(SingleChoiceScreen.class);
        choose("Nee");
        press(SELECT);
        waitFor(MainMenuScreen.class);

        assertEquals("updateUser 1 u_phone=0612345678 u_zipcode=3511AB u_place= u_lang=NL u_view=ADV u_sms=1", server.records.get(2));
        assertEquals("updateUser 1 u_phone=0612345678 u_zipcode=3511AB u_place= u_lang=NL u_view=ADV u_sms=0", server.records.get(3));
        restartAndSkipTheUpdate();
        // The advertiser view lists advertisers with their coupon counts in place of categories.
        assertTrue(text(), text().startsWith("MainMenuScreen\nPizza Roma (2)\nStyle Store (1)\n"));
        Settings settings = new Settings();
        settings.load();
        assertFalse(settings.confirmUse);
        assertFalse(settings.smsAlerts);
        // Menu view 1 and connection mode 2 are the stored forms of the advertiser view and the
        // on-request connection chosen above.
        assertEquals(1, settings.menuView);
        assertEquals(2, settings.connectionMode);
    }

    @Test
    public void theSettingsRecordKeepsEveryFieldAndStartsWithTheDefaults() throws Exception {
        boot();
        Settings settings = new Settings();
        settings.load();
        // A boot without registration leaves the defaults: userId -1 and language NL.
        assertEquals(-1L, settings.userId);
        assertEquals("NL", settings.language);
        settings.userId = 7;
        settings.language = "EN";
        settings.postcode = "3511AB";
        settings.city = "Utrecht";
        settings.phone = "0612345678";
        settings.smsAlerts = false;
        settings.confirmUse = false;
        settings.menuView = 1;
        settings.connectionMode = 2;
        settings.save();
        // The second save checks that saving over an existing record still loads back the same
        // values for every field.
        settings.save();

        Settings loaded = new Settings();
        loaded.load();
        assertEquals(7, loaded.userId);
        assertEquals("EN", loaded.language);
        assertEquals("3511AB", loaded.postcode);
        assertEquals("Utrecht", loaded.city);
        assertEquals("0612345678", loaded.phone);
        assertFalse(loaded.smsAlerts);
        assertFalse(loaded.confirmUse);
        assertEquals(1, loaded.menuView);
        assertEquals(2, loaded.connectionMode);
    }
}
