package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A coupon category.
 */
public final class LabeledItem {

	public long key;

	/** English name. */
	public String shortName;

	/** Dutch name. */
	public String longName;

	public Image icon;

	public int sortOrder;

}
