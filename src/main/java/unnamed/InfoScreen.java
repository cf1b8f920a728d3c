/*
 * Shows a scrolling block of text under two soft-key labels, and turns the left soft key or select
 * into the yes command and the right soft key into the no command for the given listener.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends BaseScreen
{
    public InfoScreen(CommandListener commandListener, MainCanvas host, String bodyText, String leftSoftKey, String rightSoftKey)
    {
	super(commandListener, host);

	body = new ItemList(0, 29, 240, 267);
	body.addText(bodyText);

	leftSoftKeyLabel = leftSoftKey;
	rightSoftKeyLabel = rightSoftKey;
    }


    public final void paint(Graphics g)
    {
	super.paint(g);
	body.paint(g);
	drawArrows(g, body.canScrollUp(), body.canScrollDown());
    }


    public final void keyPressed(int keyCode)
    {
	// Only these three keys are handled; up and down are not passed to the body list here.
	switch (keyCode)
	{
	case -6:	// left soft key
	case -5:	// select
	    commandListener.commandAction(Commands.yesCommand, this);
	    break;

	case -7:	// right soft key
	    commandListener.commandAction(Commands.noCommand, this);
	    break;
	}
    }


    private ItemList body;
}
