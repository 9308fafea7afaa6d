package util;

import org.joda.time.DateTime;

public class TimeFormatter {

    /**
     * Night is before sunrise or after sunset of the day given; without all three times it counts
     * as day.
     */
    public static boolean isNight(DateTime now, DateTime sunrise, DateTime sunset) {
        if (now == null || sunrise == null || sunset == null) {
            return false;
        }
        // A time exactly at sunrise or sunset counts as day.
        return now.isBefore(sunrise) || now.isAfter(sunset);
    }

    /**
     * The name of an Australian time zone for a UTC offset as printed by joda's "Z" pattern
     * ("+1000" gives "AEST"); other offsets are shown as "UTC+05:30".
     */
    public static String formatTimezone(String offset) {
        // A value that isn't five characters long, like "Z" or "+10:00", is returned unchanged,
        // and null gives an empty string.
        if (offset == null || offset.length() != 5) {
            return offset == null ? "" : offset;
        }
        switch (offset) {
            case "+0800": return "AWST";
            case "+0930": return "ACST";
            case "+1000": return "AEST";
            case "+1030": return "ACDT";
            case "+1100": return "AEDT";
            // For example, "-0300" gives "UTC-03:00".
            default: return "UTC" + offset.substring(0, 3) + ":" + offset.substring(3);
        }
    }
}
