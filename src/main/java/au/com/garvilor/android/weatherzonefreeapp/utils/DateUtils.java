package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.Locale;

import au.com.garvilor.android.weatherzonefreeapp.R;
import util.TimeFormatter;

public class DateUtils {

    /** "Today", "Tomorrow" or the day's name, in the date's own time zone. */
    public static String getRelativeDayName(Context context, DateTime date) {
        if (date == null) {
            return "";
        }
        LocalDate day = date.toLocalDate();
        LocalDate today = LocalDate.now(date.getZone());
        if (day.equals(today)) {
            return context.getString(R.string.day_today);
        }
        if (day.equals(today.plusDays(1))) {
            return context.getString(R.string.day_tomorrow);
        }
        return date.dayOfWeek().getAsText(Locale.getDefault());
    }

    public static boolean checkIsNight(DateTime now, DateTime sunrise, DateTime sunset) {
        return TimeFormatter.isNight(now, sunrise, sunset);
    }
}
