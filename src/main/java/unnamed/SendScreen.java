package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class SendScreen extends BaseScreen {

    private final TextField firstField;
    private final TextField secondField;
    private final TextField thirdField;
    private final TextField fourthField;
    private final EmailForm choiceField;
    private final ItemList panel =
        new ItemList(0, 29, 240, 267);

    public SendScreen(final CommandListener parent,
                               final MainCanvas host,
                               final int type) {
        super(parent, host);

        panel.addText(MainMidlet.getString("STR_9"));
        firstField = new TextField("", 24,
                           0, 195);
        panel.addItem(firstField);

        panel.addText(MainMidlet.getString("STR_10"));
        secondField = new TextField("", 24,
                          1, 195);
        panel.addItem(secondField);

        panel.addText(MainMidlet.getString("STR_63"));
        thirdField = new TextField("", 24,
                                   0, 195);
        panel.addItem(thirdField);

        if (type == 1) {
            panel.addText(MainMidlet.getString("STR_12"));
            fourthField = new TextField("", 24,
                              1, 195);
            panel.addItem(fourthField);
            choiceField = null;
        } else if (type == 2) {
            choiceField = new EmailForm(
                MainMidlet.getString("STR_11"), 240);
            panel.addItem(choiceField);
            fourthField = null;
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
                host.repaint();
                break;
        }
    }

    public final String getFirstValue() {
        return firstField.text;
    }

    public final void setSecondValue(final String value) {
        secondField.setText(value);
    }

    public final String getSecondValue() {
        return secondField.text;
    }

    public final String getThirdValue() {
        return thirdField.text;
    }

    public final String getSelectedValue() {
        if (fourthField != null) {
            return fourthField.text;
        } else if (choiceField != null) {
            return choiceField.getAddress();
        } else {
            return null;
        }
    }

    public final boolean isValid() {
        boolean ok = false;
        if (fourthField != null) {
            ok = fourthField.text.trim().length() > 0;
        } else if (choiceField != null) {
            ok = choiceField.isValid();
        }
        return ok;
    }

}
