/*
 * A screen that asks for a number in a single text field, placed between two text blocks in a
 * scrollable list, with soft key labels supplied by the caller. Key -7 sends the back command,
 * keys -5 and -6 send OK to the listener, and every other key moves through the list. The listener
 * then reads the entry through getNumber.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import java.io.IOException;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class MobileNumberScreen extends BaseScreen {

	private TextField input;
	private ItemList list;
	
	

	public final void paint(Graphics g) {
		super.paint(g);
		list.paint(g);
		drawArrows(g, list.canScrollUp(), list.canScrollDown());
	}
	
	public MobileNumberScreen(CommandListener cl, MainCanvas host, String leftLabel, String rightLabel) throws IOException {
		super(cl, host);
		input = new TextField("", 24, 1, 195);
		// The list fills the area between a 29-pixel header and a 24-pixel footer on a 240x320
		// screen.
		list = new ItemList(0, 29, 240, 320-29-24);

		list.addSpacing(7);

		list.addText(MainMidlet.getString("STR_3"));

		list.addItem(input);

		list.addSpacing(7);


		list.addText(MainMidlet.getString("STR_65"));

		
		rightSoftKeyLabel = rightLabel;
		leftSoftKeyLabel = leftLabel;
	}

	public final void keyPressed(int k) {
		switch(k) {
        case -7:
            	commandListener.commandAction(Commands.formBackCommand, this); 
                return;

			case -5:
			case -6:
	            	commandListener.commandAction(Commands.okCommand, this); 
		        return;
		}
		
		// pass on key to list
        list.handleKey(k);
		host.repaint();
	}
	

	public final String getNumber() {
		return input.text;
	}
}
