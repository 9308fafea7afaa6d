package com.ralvonex.lo.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings as the backend helper stores them (ISO-8601 with offset, to the second).
 */
public final class DateTimeUtil {

    /**
     * Z writes the offset without a colon, such as +1000.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DateTimeUtil() {
    }

    public static String current() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /** The date of a stored string, or null when it cannot be read. */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole minutes from {@code earlier} to {@code later}. */
    public static int compareMinutes(Date later, Date earlier) {
        // Truncates toward zero, so 90 seconds gives 1. The result is negative when later is
        // before earlier.
        return (int) ((later.getTime() - earlier.getTime()) / 60000L);
    }
}
