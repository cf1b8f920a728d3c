/*
 * Holds an icon, a logo, a name and an advertiser id together.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry {

	public Image icon;

	public Image logo;

	public String name;

	public long advertiserId;

}
