package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetec.midlet.MainMidlet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import stubs.CouponServer;

/**
 * Runs MainMidlet in headless MicroEmulator against the coupon server stand-in, and acts as its user:
 * presses keys on MainCanvas and reads what the screen shows.
 */
public abstract class PhoneTestCase {
    /** The stand-in's data file, a copy that a test may change. */
    protected Path data;
    protected CouponServer server;
    /** The URLs the MIDlet asked the platform to open. */
    protected static final List<String> platformRequests = new ArrayList<>();

    static {
        // The emulator reports platformRequest only as a message, so the URL is taken from its
        // text. The listener is registered once per JVM; the list is cleared before each test.
        Message.addListener((level, title, text, throwable) -> {
            if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
                // The first ": " is the prefix's, so a "://" inside the URL does not split it.
                platformRequests.add(text.substring(text.indexOf(": ") + 2));
            }
        });
    }

    @Before
    public void startServer() throws IOException {
        // Each test gets its own copy of the data, so appends and version changes do not leak into
        // other tests.
        Path dir = Files.createTempDirectory("coupon-server");
        data = Files.copy(Paths.get("stubs/coupons.txt"), dir.resolve("coupons.txt"));
        // blank.png must sit in the same directory as the copied data file.
        Files.copy(Paths.get("stubs/blank.png"), dir.resolve("blank.png"));
        server = startServer(data);
        platformRequests.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a stand-in on a free port and points the emulator's HTTP proxy at it. */
    protected static CouponServer startServer(Path data) throws IOException {
        CouponServer server = new CouponServer(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Starts MicroEmulator headless, with an empty record store, and MainMidlet in it. */
    protected static MainMidlet boot() {
        // The memory record store starts empty at each boot. restart() keeps it because the
        // emulator stays up. The 240 by 320 screen matches the screens' 240-wide layout.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "qpon.jad",
            "--resizableDevice", "240", "320", "com.quatetec.midlet.MainMidlet"});
        return midlet();
    }

    /** Starts the MIDlet and registers a new user with a postcode and a number: ends on the home list. */
    protected static MainMenuScreen register() throws InterruptedException {
        boot();
        enterLocationAndNumber();
        return waitFor(MainMenuScreen.class);
    }

    /** On the first-run screens, enters a postcode and a number. */
    protected static void enterLocationAndNumber() throws InterruptedException {
        waitFor(PostcodeScreen.class);
        type("3511AB");
        press(LEFT_SOFT);
        waitFor(MobileNumberScreen.class);
        type("0612345678");
        press(LEFT_SOFT);
    }

    /** Restarts the MIDlet, answers the update question with later, and returns the home list. */
    protected static MainMenuScreen restartAndSkipTheUpdate() throws Exception {
        restart();
        waitFor(InfoScreen.class);
        press(RIGHT_SOFT);
        return waitFor(MainMenuScreen.class);
    }

    /** Gives the stand-in a newer application version than the MIDlet's. */
    protected void publishANewerVersion() throws IOException {
        Files.write(data, new String(Files.readAllBytes(data)).replace("version\t1.0.0", "version\t1.0.1").getBytes());
    }

    /** Expects the new version's message; its OK opens the download URL and ends the MIDlet. */
    protected static void acceptTheNewVersion() throws InterruptedException {
        waitFor(InfoScreen.class);
        assertEquals("InfoScreen\n" + MainMidlet.getString("STR_66") + "\n[Ok | null]", text());
        press(LEFT_SOFT);
        waitForExit();
        assertEquals(Arrays.asList("http://www.coupon-server.example/download/Q-pon.jad"), platformRequests);
    }

    /** Ends the running MIDlet and starts MainMidlet again in the same emulator, as a restart of the phone's application. */
    protected static MainMidlet restart() throws Exception {
        // This reaches private MicroEmulator members by name and breaks if they are renamed.
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        startMidlet.setAccessible(true);
        startMidlet.invoke(instance.get(null), MainMidlet.class, MIDletBridge.getMIDletAccess());
        return midlet();
    }

    protected static MainMidlet midlet() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Null once the MIDlet has ended or another one runs.
        return midlet instanceof MainMidlet ? (MainMidlet) midlet : null;
    }

    protected static MainCanvas canvas() {
        return (MainCanvas) Display.getDisplay(midlet()).getCurrent();
    }

    protected static BaseScreen screen() {
        return canvas().currentScreen;
    }

    /** Presses the keys one after the other, each once the last one has been handled. */
    protected static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            MainMidlet midlet = midlet();
            Display display = Display.getDisplay(midlet);
            // The key is sent straight to the display. callSerially then queues behind it, so the
            // latch fires once the key is handled.
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            CountDownLatch handled = new CountDownLatch(1);
            display.callSerially(handled::countDown);
            // The wait is at most 150 × 20 ms = 3 s. It also stops when the MIDlet has changed or
            // ended, since the latch would never fire.
            for (int i = 0; i < 150 && midlet() == midlet && !handled.await(20, TimeUnit.MILLISECONDS); i++) {
                // waits while the MIDlet runs
            }
        }
    }

    /**
     * These are the same key codes the screens switch on. RIGHT ends a multi-tap.
     */
    protected static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * The index is the key's digit, and a letter's place gives its tap count: 'b' is key 2 pressed
     * twice.
     */
    private static final String[] KEYPAD = {" 0", ".,1@", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    /**
     * Types the text with the phone keys: a digit once, a letter as many times as its place on its key.
     * A letter field writes its first letter in capitals and the rest in lower case.
     */
    protected static void type(String text) throws InterruptedException {
        int last = -1;
        for (char c : text.toCharArray()) {
            int key = 0;
            int times = 1;
            if (Character.isDigit(c)) {
                key = c - '0';
            } else {
                // Only digits, letters, space, '.', ',' and '@' are typeable; any other character
                // runs key past 9 and throws.
                while (KEYPAD[key].indexOf(Character.toLowerCase(c)) < 0) {
                    key++;
                }
                times = KEYPAD[key].indexOf(Character.toLowerCase(c)) + 1;
            }
            // Two letters on one key, like the "AB" in "3511AB", need RIGHT between them.
            // Otherwise the second tap would change the first letter.
            if (key == last) {
                press(RIGHT); // ends the multi-tap on this key
            }
            for (int i = 0; i < times; i++) {
                press(Canvas.KEY_NUM0 + key);
            }
            last = key;
        }
    }

    /** Waits until the current screen is of the given class. */
    protected static <T extends BaseScreen> T waitFor(Class<T> type) throws InterruptedException {
        // The timeout is 750 × 20 ms = 15 s.
        for (int i = 0; i < 750; i++) {
            MainMidlet midlet = midlet();
            // screen() casts the current displayable to MainCanvas, so that is checked first.
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof MainCanvas && type.isInstance(screen())) {
                return type.cast(screen());
            }
            Thread.sleep(20);
        }
        fail("Waited for " + type.getSimpleName() + ", the screen is " + (midlet() == null ? "no MainMidlet" : text()));
        return null;
    }

    /** Waits until MainMidlet has ended. */
    protected static void waitForExit() throws InterruptedException {
        for (int i = 0; i < 750 && midlet() != null; i++) {
            Thread.sleep(20);
        }
        if (midlet() != null) {
            fail("MainMidlet still runs: " + text());
        }
    }

    /** Waits until the stand-in has recorded a line that starts with the given text, and returns it. */
    protected String waitForRecord(String start) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            synchronized (server) {
                for (String line : server.records) {
                    if (line.startsWith(start)) {
                        return line;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("The stand-in recorded no " + start + ": " + server.records);
        return null;
    }

    /** Moves the focus to the top of the list, then down to the row that starts with the label, and selects it. */
    protected static void choose(String label) throws InterruptedException {
        // Presses UP until the focus stops changing, that is, until it is on the first row.
        for (Object row = null; row != lists(screen()).get(0).focusedItem; press(UP)) {
            row = lists(screen()).get(0).focusedItem;
        }
        // Picks the first row from the top whose text starts with the label, so a label that
        // prefixes an earlier row selects that row.
        for (int i = 0; i < 30; i++) {
            Object row = lists(screen()).get(0).focusedItem;
            if (row != null && describe(row).startsWith(label)) {
                press(SELECT);
                return;
            }
            press(DOWN);
        }
        fail("No row " + label + " on " + text());
    }

    private static List<ItemList> lists(BaseScreen screen) {
        List<ItemList> lists = new ArrayList<>();
        // Walks up to BaseScreen but not into it, subclass fields first. lists(...).get(0) is
        // therefore the first ItemList declared nearest the screen's class.
        for (Class<?> type = screen.getClass(); type != BaseScreen.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == ItemList.class) {
                    field.setAccessible(true);
                    try {
                        lists.add((ItemList) field.get(screen));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return lists;
    }

    /** The texts the current screen shows, a line each: its class, its lists' texts and rows, then its soft keys. */
    protected static String text() {
        BaseScreen screen = screen();
        StringBuilder text = new StringBuilder(screen.getClass().getSimpleName()).append('\n');
        try {
            Field items = ItemList.class.getDeclaredField("items");
            items.setAccessible(true);
            for (ItemList list : lists(screen)) {
                for (Object item : (Vector<?>) items.get(list)) {
                    // "> " marks a row drawn with an arrow.
                    String line = (item instanceof MenuRow && ((MenuRow) item).hasArrow ? "> " : "") + describe(item);
                    // a line that text wrapping broke goes on with the next one
                    text.append(line).append(line.endsWith(" ") && item instanceof TextLine ? "" : "\n");
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A disabled left key shows as null, as the expected texts "[Ok | null]" and "[null |
        // Terug]" use.
        return text.append('[').append(screen.leftKeyEnabled ? screen.leftSoftKeyLabel : null).append(" | ")
            .append(screen.rightSoftKeyLabel).append(']').toString();
    }

    private static String describe(Object item) {
        if (item instanceof TextLine) {
            return ((TextLine) item).text;
        } else if (item instanceof ListRowItem) {
            ListRowItem row = (ListRowItem) item;
            return row.label + (row.actionText == null ? "" : " " + row.actionText);
        } else if (item instanceof TextRow) {
            TextRow row = (TextRow) item;
            return row.label + " | " + row.value + " | " + row.tag;
        } else if (item instanceof MenuRow) {
            try {
                Field label = MenuRow.class.getDeclaredField("label");
                Field labels = MenuRow.class.getDeclaredField("labels");
                label.setAccessible(true);
                labels.setAccessible(true);
                String[] both = (String[]) labels.get(item);
                // A two-column row prints both labels; otherwise the single label is printed.
                return both == null ? (String) label.get(item) : both[0] + " | " + both[1];
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Integer items print as an empty line, which is how a spacing shows in expected texts
        // such as StepScreen's.
        return item instanceof Integer ? "" : item instanceof Image ? "[image]" : item.getClass().getSimpleName();
    }
}
