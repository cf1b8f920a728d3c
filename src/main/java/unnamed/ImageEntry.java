package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry {

	public Image icon;

	public Image thumbnail;

	public String text;

	public long timestamp;

}
