/*
 * Shows a centred waiting message and five dots; a background thread highlights the next dot and
 * repaints every 150 ms while this is still the host's current screen.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the server is called, until the answer replaces it.
 */
public final class LoadingScreen extends BaseScreen implements Runnable
{
    public LoadingScreen(CommandListener commandListener, MainCanvas host)
    {
	super(commandListener, host);
	body = new ItemList(0, 120, 240, 60);
	body.addText(MainMidlet.getString("STR_19"), 1, Graphics.HCENTER | Graphics.TOP);
    }


    /**
     * Call only once this is the host's current screen, or run ends at once.
     */
    public final void start()
    {
	new Thread(this).start();
    }


    /**
     * Moves the animation until another screen replaces this one.
     */
    public final void run()
    {
	while (host.currentScreen == this)
	{
	    try
	    {
		Thread.sleep(150L);
	    }
	    catch (InterruptedException e)
	    {
	    }
	    tick++;
	    host.repaint();
	}
    }


    public final void paint(Graphics g)
    {
	super.paint(g);
	body.paint(g);

	for (int i = 0; i < DOTS; i++)
	{
	    // The highlighted dot cycles through the five: tick 7 gives 7 % 5 = 2, the third dot.
	    g.setColor(i == tick % DOTS ? 0x73AD4E : 0xF9B242);
	    g.fillArc(82 + i * 16, 190, 10, 10, 0, 360);
	}
    }


    private static final int DOTS = 5;

    private final ItemList body;
    private int tick = 0;
}
