/*
 * One card swipe, as the swipers hand it to the panels: MagStripeUtil's parsing under the names
 * its callers use. Track 1 holds the name as LAST/FIRST.
 */
package talvilin.util;

public class MagSwipe extends MagStripeUtil {

	public MagSwipe() {
	}

	/** @throws Exception when the swipe holds no readable card number, name and expiry. */
	public MagSwipe(String stripeData) throws Exception {
		if (!parse(stripeData)) {
			throw new Exception("Unable to read the card. Please swipe again.");
		}
	}

	public boolean parse(String stripeData) {
		return resetMagData(stripeData);
	}

	public String getRawData() {
		return getMagData();
	}

	public String getAccountNumber() {
		return getCardNumber();
	}

	/** @return the expiry as MMYY, the form typed into the expiration fields. */
	public String getDisplayDate() {
		return getExpDate();
	}

	public String getFirstName() {
		String name = getCardHolderName();
		return name.indexOf(' ') < 0 ? "" : name.substring(name.indexOf(' ') + 1).trim();
	}

	public String getLastName() {
		String name = getCardHolderName();
		return name.indexOf(' ') < 0 ? name : name.substring(0, name.indexOf(' '));
	}
}
