/*
 * Shows a message in a scrollable text panel with an OK label on the left soft key, and returns
 * control to a given screen when key code -6 or -5 arrives.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends BaseScreen {
	
	private final ItemList panel;
	private final MainCanvas display;
	/**
	 * Screen to return to.
	 */
	private BaseScreen backScreen;
	
	public MessageScreen(final MainCanvas display,
			                        String message,
			                        BaseScreen backScreen) {
		// The screen keeps its own reference to the canvas because it needs it later to switch
		// screens.
		super(null, display);		
		this.backScreen = backScreen;
		this.display = display;
		
		panel = new ItemList(0,29, 240, 267);
		panel.addText(message);

		super.leftSoftKeyLabel = MainMidlet.getString("OK");
	}

	public final void paint(Graphics g) {
		super.paint(g);
		panel.paint(g);
		// The arrows follow the panel's scroll state, so they show when more text lies above or
		// below.
		drawArrows(g, panel.canScrollUp(), panel.canScrollDown());
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case -6:
			// Every other key code is ignored.
			case -5:
				display.setScreen(backScreen);
				break;
		}
	}
}
