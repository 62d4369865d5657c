/*
 * Static helpers that show amounts with two decimals and read numbers typed by players.
 */
package com.caldedex.auctionhouse.util;

import java.util.Locale;

public final class NumberUtil {

    private NumberUtil() {
    }

    /** Grouped with two decimals and no currency sign, e.g. 1234.5 gives "1,234.50". */
    public static String format(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }

    /** The number in the text, or null when the text is not a finite number. */
    public static Double parse(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            // parseDouble accepts "NaN" and "Infinity", so they are filtered out here; negative
            // values and zero are returned as they are.
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
