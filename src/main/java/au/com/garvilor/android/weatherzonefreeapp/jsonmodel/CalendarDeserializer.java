/*
 * Turns a JSON string into a Calendar in UTC for Gson, trying each pattern in
 * DateFormats.PATTERNS. Z markers become numeric offsets first. An empty string, or one that fits
 * no pattern, yields null instead of an exception.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.network.DateFormats;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Custom Deserializer that lets GSON parse dates in the formats expected by the API
 * and return them as a Calendar object.
 */
public class CalendarDeserializer implements JsonDeserializer<Calendar> {

    private static final String TAG = "SkycastCalendarDeserializer";

    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Calendar calendar = null;

        String dateString = json.getAsString();
        // Any "Z" is replaced with an explicit UTC offset.
        dateString = dateString.replaceAll("Z", "+0000");

        // Checked after the rewrite; empty input skips parsing and returns null.
        if (!TextUtils.isEmpty(dateString)) {

            Date date;
            try {
                // Patterns are tried in array order, and the first one that parses the whole
                // string wins; a ParseException means none matched.
                date = DateUtils.parseDate(dateString, DateFormats.PATTERNS);
                if (date != null) {
                    // The Calendar is set in UTC with the US locale, so its fields do not depend
                    // on the device's time zone or language.
                    calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
                    calendar.setTime(date);
                }
            } catch (ParseException e) {

                Logger.log(TAG, "Could not parse date");
            }
        }

        return calendar;
    }
}
