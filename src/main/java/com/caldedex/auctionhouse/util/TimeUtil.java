/*
 * Static conversions between milliseconds and short duration text: format for display, and
 * parseDuration for typed input made of one number and one unit.
 */
package com.caldedex.auctionhouse.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtil {

    /**
     * One to nine digits without a leading zero, then one unit letter: "0m" and "10" fail; the
     * largest, 999999999d, is about 8.6e16 ms and fits in a long.
     */
    private static final Pattern DURATION = Pattern.compile("([1-9]\\d{0,8})([smhd])");

    private TimeUtil() {
    }

    /** Days, hours and minutes that are not zero, e.g. "1d 2h 5m"; under a minute, seconds, e.g. "45s". */
    public static String format(long millis) {
        // Truncates, so 59,999 ms is "59s"; 3,725,000 ms is 3725 s, giving "1h 2m".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        if (seconds < 60) {
            return seconds + "s";
        }
        long days = seconds / 86_400;
        long hours = seconds % 86_400 / 3_600;
        long minutes = seconds % 3_600 / 60;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("d ");
        }
        if (hours > 0) {
            text.append(hours).append("h ");
        }
        if (minutes > 0) {
            text.append(minutes).append('m');
        }
        // trim drops the space after a final d or h part, so 86,400 s gives "1d".
        return text.toString().trim();
    }

    /** A duration such as "30m", "24h" or "2d" in milliseconds, or null when the text is not one. */
    public static Long parseDuration(String text) {
        Matcher matcher = DURATION.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return null;
        }
        TimeUnit unit = switch (matcher.group(2)) {
            case "s" -> TimeUnit.SECONDS;
            case "m" -> TimeUnit.MINUTES;
            case "h" -> TimeUnit.HOURS;
            // Only d remains here, since the pattern allows just s, m, h and d.
            default -> TimeUnit.DAYS;
        };
        return unit.toMillis(Long.parseLong(matcher.group(1)));
    }
}
