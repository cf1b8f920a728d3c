/*
 * Builds a form that asks for the user's name and number and a friend's name. It also asks for
 * either the friend's phone number (type 1) or email address (type 2), all laid out in one
 * scrolling ItemList. Painting draws the base screen, then the list, then scroll arrows taken from
 * the list's state. Keys -7, -6 and -5 become back or ok commands sent to the command listener.
 * Every other key goes to the list, followed by a repaint. The getters read field text back, and
 * isValid checks only the friend's address.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class SendScreen extends BaseScreen {

    private final TextField nameField;
    private final TextField numberField;
    private final TextField friendNameField;
    private final TextField friendNumberField;
    private final EmailForm friendEmailField;
    /**
     * Covers y 29 to 296 at width 240. Because ItemList focuses the first focusable item added,
     * the name field starts with focus.
     */
    private final ItemList panel =
        new ItemList(0, 29, 240, 267);

    public SendScreen(final CommandListener parent,
                               final MainCanvas host,
                               final int type) {
        super(parent, host);

        panel.addText(MainMidlet.getString("STR_9"));
        nameField = new TextField("", 24,
                           0, 195);
        panel.addItem(nameField);

        panel.addText(MainMidlet.getString("STR_10"));
        numberField = new TextField("", 24,
                          1, 195);
        panel.addItem(numberField);

        panel.addText(MainMidlet.getString("STR_63"));
        friendNameField = new TextField("", 24,
                                   0, 195);
        panel.addItem(friendNameField);

        // After this branch exactly one of friendNumberField and friendEmailField is non-null,
        // which getFriendAddress and isValid rely on. Any other type aborts construction.
        if (type == 1) {
            panel.addText(MainMidlet.getString("STR_12"));
            friendNumberField = new TextField("", 24,
                              1, 195);
            panel.addItem(friendNumberField);
            friendEmailField = null;
        } else if (type == 2) {
            friendEmailField = new EmailForm(
                MainMidlet.getString("STR_11"), 240);
            panel.addItem(friendEmailField);
            friendNumberField = null;
        } else {
            throw new RuntimeException(
                "Unexpected send aplication screen type: " + type);
        }

        super.rightSoftKeyLabel = MainMidlet.getString("BACK");
        super.leftSoftKeyLabel = MainMidlet.getString("STR_13");
    }

    public final void paint(final Graphics g) {
        super.paint(g);
        panel.paint(g);
        // canScrollDown reads lastVisible, which panel.paint sets, so this call must come after
        // painting the list.
        drawArrows(g, panel.canScrollUp(), panel.canScrollDown());
    }

    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -7:
                commandListener.commandAction(Commands.backCommand, this);
                break;
            case -6:
            case -5:
                commandListener.commandAction(Commands.okCommand, this);
                break;
            default:
                panel.handleKey(keyCode);
                // The list changes focus or field text in place, so the host has to repaint to
                // show it.
                host.repaint();
                break;
        }
    }

    public final String getName() {
        return nameField.text;
    }

    public final void setNumber(final String value) {
        numberField.setText(value);
    }

    public final String getNumber() {
        return numberField.text;
    }

    public final String getFriendName() {
        return friendNameField.text;
    }

    public final String getFriendAddress() {
        if (friendNumberField != null) {
            return friendNumberField.text;
        } else if (friendEmailField != null) {
            return friendEmailField.getAddress();
        } else {
            return null;
        }
    }

    public final boolean isValid() {
        boolean ok = false;
        if (friendNumberField != null) {
            // A number made only of spaces counts as empty.
            ok = friendNumberField.text.trim().length() > 0;
        } else if (friendEmailField != null) {
            ok = friendEmailField.isValid();
        }
        return ok;
    }

}
