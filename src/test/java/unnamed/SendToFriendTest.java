/*
 * Walks the forward-a-coupon flow by SMS and by e-mail on a registered phone. Each missing or
 * malformed field is reported in turn, and each report returns to the same form. The send call is
 * recorded by the server only once all fields pass, with the sender, method and recipient fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.quatetec.midlet.MainMidlet;

import org.junit.Test;

/** Sending Q-pon to a friend (job 12). */
public class SendToFriendTest extends PhoneTestCase {
    /**
     * This key code deletes one character, as in the multi-tap editor tests, which also use -8 for
     * deletion.
     */
    private static final int CLEAR = -8;

    /** Sends the form and expects the message, then goes back to the form. */
    private static void sendExpecting(String key) throws InterruptedException {
        SendScreen form = waitFor(SendScreen.class);
        press(LEFT_SOFT);
        waitFor(MessageScreen.class);
        assertEquals("MessageScreen\n" + MainMidlet.getString(key) + "\n[Ok | null]", text());
        press(LEFT_SOFT);
        // Comparing with the form captured before sending proves the message returns to the same
        // form, so the fields typed so far survive for the next step.
        assertEquals(form, waitFor(SendScreen.class));
    }

    @Test
    public void bySmsEachEmptyFieldIsToldThenTheMessageIsSent() throws Exception {
        register();
        choose("Q-pon doorsturen");
        waitFor(OptionListScreen.class);
        choose("Stuur via SMS");
        waitFor(SendScreen.class);
        sendExpecting("STR_52");
        type("Anna");
        // The sender phone field starts filled with the registered number, which the e-mail test
        // receives unchanged. DOWN reaches that field, and ten clears empty its ten digits, which
        // produces the STR_53 case.
        press(DOWN, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR);
        sendExpecting("STR_53");
        type("0611111111");
        // With both sender fields filled, the empty recipient name is reported next as STR_64,
        // then the empty recipient number as STR_55.
        sendExpecting("STR_64");
        press(DOWN);
        type("Bob");
        sendExpecting("STR_55");
        press(DOWN);
        type("0698765432");
        press(LEFT_SOFT);
        waitFor(MainMenuScreen.class);
        // f_method=1 marks the SMS route, and the e-mail test expects 2.
        assertEquals("sendToFriend 1 f_sendername=Anna f_senderphone=0611111111 f_method=1 f_name=Bob f_email_or_phone=0698765432",
            waitForRecord("sendToFriend"));
    }

    @Test
    public void byEmailTheAddressNeedsAnAtSign() throws Exception {
        register();
        choose("Q-pon doorsturen");
        waitFor(OptionListScreen.class);
        choose("Stuur via E-mail");
        waitFor(SendScreen.class);
        type("Anna");
        // Two DOWNs skip the prefilled sender phone, which reaches the server as 0612345678.
        press(DOWN, DOWN);
        type("Bob");
        press(DOWN);
        type("Bob");
        sendExpecting("STR_54");
        type("@mail.nl");
        press(LEFT_SOFT);
        waitFor(MainMenuScreen.class);
        assertEquals("sendToFriend 1 f_sendername=Anna f_senderphone=0612345678 f_method=2 f_name=Bob f_email_or_phone=Bob@mail.nl",
            waitForRecord("sendToFriend"));
    }
}
