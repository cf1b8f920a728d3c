/*
 * Checks that a first boot ends on the location form, with Ok on the left soft key and Afsluiten
 * on the right.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends PhoneTestCase {
    @Test
    public void firstStartShowsTheSplashThenAsksTheLocation() throws Exception {
        boot();
        PostcodeScreen location = waitFor(PostcodeScreen.class);
        assertEquals("Ok", location.leftSoftKeyLabel);
        assertEquals("Afsluiten", location.rightSoftKeyLabel);
    }
}
