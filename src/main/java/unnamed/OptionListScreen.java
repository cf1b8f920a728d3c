package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A single screen presenting a simple list of options.
 */
public final class OptionListScreen extends BaseScreen implements CommandListener
{
    /**
     * <p>Creates a new <b>OptionListScreen</b> object.</p>
     * @param commandListener
     * Specifies the object that will get notifications of commands.
     * @param host
     * Refers to the <b>MainCanvas</b> object that this screen sends repaint requests to.
     * @param header
     * Specifies a line of text that appears at the top of the screen.
     * @param itemLabels
     * Specifies the list of names to display on each line.
     * @param selected
     * Specifies either <i>-1</i> for no item selected or >= 0 to specify which line should be selected
     * initially.
     */
    public OptionListScreen(CommandListener commandListener, MainCanvas host,
	    String header, String[] itemLabels, int selected,
	    String leftSoftKey, String rightSoftKey)
    {
	super(commandListener, host);

	optionList = new ItemList(0, 29, 240, 267);
	optionList.commandListener = this;
	// The header goes in as plain text before the rows. Row ids are the label indexes 0 to n-1, so
	// getSelectedIndex maps straight back into itemLabels.
	optionList.addText(header);
	optionList.repaintTarget = host;

	for (int i = 0; i < itemLabels.length; i++)
	    optionList.addItem(MenuRow.createSingle(itemLabels[i], i, i == selected));

	leftSoftKeyLabel = leftSoftKey;
	rightSoftKeyLabel = rightSoftKey;
    }


    public final void paint(Graphics g)
    {
	super.paint(g);
	optionList.paint(g);
	drawArrows(g, optionList.canScrollUp(), optionList.canScrollDown());
    }


    public final void keyPressed(int keyCode)
    {
	switch (keyCode)
	{
	// Every key except the right soft key goes to the list, which reports a chosen row through
	// commandAction below.
	case -7:	// right soft key
	    commandListener.commandAction(Commands.backCommand, this);
	    break;

	default:
	    optionList.handleKey(keyCode);
	    host.repaint();
	}
    }


    public final void commandAction(Command c, Displayable d)
    {
	// Turns the list's own select command into the screen-level selectCommand; other commands from
	// the list are dropped.
	if (c == ItemList.selectCommand)
	    commandListener.commandAction(Commands.selectCommand, this);
    }


    public final void onPause()
    {
	optionList.stop();
    }

    public final void onResume()
    {
	optionList.start();
    }

    /**
     * Gets the index of the selected option.
     * @return A value between <i>0</i> and <i>optionCount - 1</i>.
     */
    public final int getSelectedIndex()
    {
	return ((MenuRow)optionList.focusedItem).id;
    }


    private final ItemList optionList;
}
