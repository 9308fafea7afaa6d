package au.com.garvilor.android.weatherzonefreeapp.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatting helpers of the older weather models and views.
 */
public class ApiConfig {
    /**
     * Ordered from Sunday, so index + Calendar.SUNDAY gives the Calendar constant.
     */
    private static final String[] DAY_NAMES = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return DisplayUtils.dpToPx(context, (float) dp);
    }

    /** The date in the given pattern, or null without a date. */
    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat each call, because one instance must not be shared between
        // threads. Uses the device locale.
        return date == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** As {@link #formatDate(Date, String)}, in lower case when asked ("6:00AM" becomes "6:00am"). */
    public static String formatDate(Date date, String pattern, boolean lowerCase) {
        String text = formatDate(date, pattern);
        return text != null && lowerCase ? text.toLowerCase(Locale.getDefault()) : text;
    }

    /** The day of a time stamp in the location's time zone, e.g. "Mon 3 Jun". */
    public static String formatDate(long time, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        // A null zone leaves the device's default zone.
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(new Date(time));
    }

    public static String getMonthName(Date date) {
        return formatDate(date, "MMMM");
    }

    /** First letter in upper case: "mostly sunny" becomes "Mostly sunny". */
    public static String formatText(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes. The rest is kept as given.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Every word capitalised: "mostly sunny" becomes "Mostly Sunny". */
    public static String formatName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(name.length());
        boolean startOfWord = true;
        for (char c : name.toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : c);
            // Only whitespace starts a new word: "o'neil" becomes "O'neil". Existing capitals
            // stay.
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * The text from index start, cut to at most maxLength characters; a cut text ends in "...".
     */
    public static String truncate(String text, int maxLength, int start) {
        // start must not be negative. A start at or past the end gives "".
        if (text == null || start >= text.length()) {
            return text == null ? null : "";
        }
        String rest = text.substring(start);
        // The cut part is trimmed before "...", so up to three characters may be added.
        // truncate("Mostly sunny", 7, 0) gives "Mostly...".
        return rest.length() <= maxLength ? rest : rest.substring(0, maxLength).trim() + "...";
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /** The Calendar.DAY_OF_WEEK of a day name ("Monday" or "Mon" gives 2), or -1. */
    public static int getDayOfWeekIndex(String dayName) {
        if (dayName != null && dayName.length() >= 3) {
            // Compared in English whatever the device locale, so any name starting with these
            // three letters matches.
            String prefix = dayName.substring(0, 3).toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < DAY_NAMES.length; i++) {
                if (DAY_NAMES[i].equals(prefix)) {
                    // "Mon" is at index 1, giving SUNDAY (1) + 1 = 2.
                    return Calendar.SUNDAY + i;
                }
            }
        }
        return -1;
    }
}
