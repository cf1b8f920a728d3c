package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A coupon category.
 */
public final class LabeledItem {

	/**
	 * The id that a coupon's categoryIds refer to.
	 */
	public long key;

	/** English name. */
	public String name;

	/** Dutch name. */
	public String nameAlt;

	public Image icon;

	/**
	 * sortCategories orders by this value, ascending. For example, positions 3, 1, 2 on keys 1, 2,
	 * 3 give keys 2, 3, 1.
	 */
	public int sortOrder;

}
