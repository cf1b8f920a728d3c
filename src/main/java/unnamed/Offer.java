/*
 * Holds one offer's text in two languages, its images, barcode, ids, category and shop ids, and
 * its validity window. Each getter returns the alternate text when language is 2, the value
 * TextUtil.forLanguage gives for "NL".
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Image;

public final class Offer {

	public String methodOfUse;

	public String name;

	public String nameAlt;

	public Image image;

	public String description;

	public String descriptionAlt;

	public String details;

	public String detailsAlt;

	public String barcode;

	public Image barcodeImage;

	public long offerId;


	public int status;

	public int count;


	public int validDays;

	public long startTime;

	public long[] categoryIds;

	public long[]       shopIds;

	public final String getName(final int language) {
		return language == 2 ? nameAlt : name;
	}

	public final String getDescription(final int language) {
		return language == 2 ? descriptionAlt : description;
	}

	public final String getDetails(final int language) {
		return language == 2 ? detailsAlt : details;
	}

	public final int getDaysLeft() {
		final Date now = new Date();
		// The end of validity is startTime plus validDays whole days. The long literal keeps the
		// multiplication in long, so 7 days adds 604800000 ms. daysBetween truncates, so less than
		// a full day left gives 0.
		final Date start = new Date(startTime + validDays * 86400000L);
		return TextUtil.daysBetween(now, start);
	}

}
