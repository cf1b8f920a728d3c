/*
 * Holds the fonts the screens draw with, created once when the class loads; all use the system
 * face except textFont, which is proportional.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts that the screens draw with.
 */
public final class Fonts
{
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
