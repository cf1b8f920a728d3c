/*
 * Lets the user mark one of several strings, each shown as a MenuRow in a list; the row with
 * hasArrow set is the chosen one. This screen is the list's command listener. Select on an
 * unmarked row moves the mark to it, and select on the marked row passes selectCommand on to the
 * outer listener. After each handled key the left soft key shows OK on the marked row and SELECT
 * elsewhere.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SingleChoiceScreen extends BaseScreen implements CommandListener {
	
	// add label and ListItems for selection
	
	private final ItemList list;
	private final MenuRow[] items;
	
	
	private final String selectLabel;
	private final String okLabel;
	


	public SingleChoiceScreen(CommandListener cl, MainCanvas host, String caption, String[] items, int selectedIndex) {
		super(cl, host);
		list = new ItemList(0, 29, 240, 320-29-24);
		list.commandListener = this;
		list.addText(caption);
		list.repaintTarget = host;
		
		this.items = new MenuRow[items.length];
		for(int n = 0; n < items.length; ++n) {
			// The third argument is true only for the row at selectedIndex. The row's id is its
			// array index, which selectItem depends on.
			this.items[n] = MenuRow.createSingle(items[n], n, n == selectedIndex);
			list.addItem(this.items[n]);
		}
		selectLabel = MainMidlet.getString("SELECT");
		okLabel = MainMidlet.getString("OK");
		
		updateCommand();
	}
	
	private void updateCommand() {
		leftSoftKeyLabel = ((MenuRow)list.focusedItem).hasArrow ? okLabel : selectLabel;		
	}


	public final void paint(Graphics g) {
		super.paint(g);
		list.paint(g);
		drawArrows(g, list.canScrollUp(), list.canScrollDown());
	}
		
	
	/**
	 * Only keys -6, -5, -1 and -2 are handled; every other key, -7 included, is ignored.
	 */
	public final void keyPressed(int k) {
		switch(k) {
		case -6:
		case -5:
		case -1:
		case -2:
			list.handleKey(k);
			updateCommand();
			host.repaint();
			break;
		default:
			return;
		}
    }
	
	public final void commandAction(Command cmd, Displayable d) {
		if(cmd == ItemList.selectCommand) {
	        MenuRow it = (MenuRow)list.focusedItem;
	        if(it.hasArrow)
	        	commandListener.commandAction(Commands.selectCommand, this);
	        else {
	        	selectItem(it.id);
	    		host.repaint();
	        }
		}
	}
	
	public final void onPause() {
		list.stop();
	}
	public final void onResume() {
		list.start();
	}
	
	private void selectItem(int id) {
		// Clears every mark except the row whose index equals id, so only one row keeps hasArrow.
		for(int n = 0; n < items.length; ++n)
			items[n].hasArrow = n == id;		
	}
	
	/**
	 * Returns the focused row's id, which equals its index in the items given to the constructor.
	 */
	public final int getSelectedIndex() {
		MenuRow it = (MenuRow)list.focusedItem;
        return it.id;
	}
    
}
