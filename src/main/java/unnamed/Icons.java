/*
 * Holds two icon images behind one lazily built shared instance; both images load from bundled
 * resources when getInstance first constructs it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
	public Image offerIcon = TextUtil.loadImage("/images/specialOffersIcon.png");
	public Image settingIcon = TextUtil.loadImage("/images/currentSetting.png");
	private static Icons instance = null;

	public static Icons getInstance() {
		if (instance == null) {
			instance = new Icons();
		}
		return instance;
	}
}
