/*
 * Turns a JSON date string into a Date for Gson, normalising the zone part to +0000 before handing
 * it to DateUtils.parseDate with the shared parse format; a parse failure is logged and gives
 * null.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.network.DateFormats;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateDeserializer implements JsonDeserializer<Date> {

    private static final String TAG = "WZDateDeserializer";

    @Override
    public Date deserialize(JsonElement dateElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        String dateString = dateElement.getAsString();

        //Replace Z with +0000 - they are both UTC
        dateString = dateString.replaceAll("Z", "+0000");
        int itmp = dateString.indexOf("+");

        // Anything after the first '+' is dropped and replaced by +0000, so a value ending +10:00
        // keeps its clock digits but is read as UTC; a ten-character value shaped yyyy-MM-dd gets
        // midnight appended instead.
        if (itmp > 0) {
            dateString = dateString.substring(0, itmp) + "+0000";
        } else if (dateString.length() == 10) {
            //Date only - treat it as midnight UTC
            dateString += "T00:00:00+0000";
        }

        if (!TextUtils.isEmpty(dateString)) {
            try {
                return DateUtils.parseDate(dateString, DateFormats.PARSE_FORMAT);
            } catch (ParseException e) {
                Logger.error(TAG, "Could not parse date");
            }
        }
        return null;
    }
}
