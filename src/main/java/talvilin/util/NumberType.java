/*
 * Reads the money amounts that the panels show ("$1,234.50", "12.5") as numbers, and renders
 * numbers back in that form. Text that holds no number, such as "" or "null", reads as 0.
 */
package talvilin.util;

import java.text.DecimalFormat;

public class NumberType {

	public static double getDouble(String text) {
		try {
			return Double.parseDouble(text.replaceAll("[$,]", "").trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	public static String priceRenderer(double amount) {
		return new DecimalFormat("$#,##0.00").format(amount);
	}

	public static String priceRenderer(String amount) {
		return priceRenderer(getDouble(amount));
	}
}
