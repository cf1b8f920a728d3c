package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The commands that the screens and the server client send to MainMidlet.
 */
public final class Commands
{
    /** Starts the application once loading is done. */
    public static final Command blankCommand = new Command("", Command.SCREEN, 1);
    /** Back. */
    public static final Command backCommand = new Command("Back", Command.BACK, 2);
    /** Select on a list. */
    public static final Command selectCommand = new Command("Select", Command.SCREEN, 3);
    /** Right soft key on a menu. */
    public static final Command menuBackCommand = new Command("Back", Command.BACK, 4);
    /** OK, send or next on a form; a server answer that arrived. */
    public static final Command okCommand = new Command("OK", Command.OK, 5);
    /** Yes on a question. */
    public static final Command yesCommand = new Command("Yes", Command.OK, 6);
    /** No on a question. */
    public static final Command noCommand = new Command("No", Command.CANCEL, 7);
    /** Right soft key on a form. */
    public static final Command formBackCommand = new Command("Back", Command.BACK, 8);
    /** A server call that failed. */
    public static final Command communicationErrorCommand = new Command("Error", Command.SCREEN, 9);
}
