package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the application loads; its bar moves one step for each of the four loading steps.
 */
public final class SplashScreen extends BaseScreen
{
    public SplashScreen(CommandListener commandListener, MainCanvas host)
    {
	super(commandListener, host);
    }


    public final void advance()
    {
	step++;
	host.repaint();
    }


    public final void paint(Graphics g)
    {
	super.paint(g);

	g.setColor(0x000000);
	g.setFont(Fonts.boldFont);
	g.drawString("Q-pon", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);

	g.setColor(0xF9B242);
	g.drawRect(40, 160, 160, 10);
	g.setColor(0x73AD4E);
	g.fillRect(41, 161, 159 * step / STEPS, 9);
    }


    private static final int STEPS = 4;

    private int step = 0;
}
