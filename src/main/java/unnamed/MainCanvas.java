/*
 * Full-screen canvas that hands painting, key presses and key repeats to whichever BaseScreen is
 * current, and paints black when none is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Simple screen manager that paints and forwards keys to the current screen.
 */
public final class MainCanvas extends Canvas
{
    public MainCanvas()
    {
	setFullScreenMode(true);
	repaint();
    }


    public final void setScreen(BaseScreen screen)
    {
	// The pause/resume pair runs only when a different screen replaces an existing one, so the
	// first screen set never gets onResume.
	if (currentScreen != null && currentScreen != screen)
	{
	    currentScreen.onPause();
	    screen.onResume();
	}

	currentScreen = screen;

	repaint();
    }


    public final void paint(Graphics g)
    {
	if (currentScreen != null)
	    currentScreen.paint(g);
	else
	    paintBlank(g);
    }


    private static void paintBlank(Graphics g)
    {
	g.setColor(0);
	// Fills a fixed 240x320 area rather than the canvas size.
	g.fillRect(0, 0, 240, 320);
    }


    public final void keyPressed(int keyCode)
    {
	if (currentScreen == null)
	    return;

	currentScreen.keyPressed(keyCode);
    }


    public final void keyRepeated(int keyCode)
    {
	if (currentScreen == null)
	    return;

	currentScreen.keyRepeated(keyCode);
    }


    public BaseScreen currentScreen;
}
