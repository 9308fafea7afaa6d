package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.network.DateFormats;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import com.google.a.aa;
import com.google.a.u;
import com.google.a.v;
import com.google.a.w;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import org.a.a.a.a.a_2;

/**
 * Turns date strings from the JSON into Date values. Every offset is forced to UTC, and
 * unparseable input is logged and yields null instead of throwing.
 */
public class DateDeserializer implements v<Date> {

    private static final String TAG = "WZDateDeserializer";

    @Override
    public Date deserialize(w dateElement, Type type, u context)
            throws aa {
        String dateString = dateElement.b();

        //Replace Z with +0000 - they are both UTC
        dateString = dateString.replaceAll("Z", "+0000");
        // Anything after the first '+' is dropped and replaced by +0000, so a source offset such
        // as +1000 is discarded rather than applied. The local clock digits are kept as they
        // stand.
        int itmp = dateString.indexOf("+");

        // A '+' at index 0 is ignored here. A 10-character value such as 2020-01-31 is taken to be
        // a bare date.
        if (itmp > 0) {
            dateString = dateString.substring(0, itmp) + "+0000";
        } else if (dateString.length() == 10) {
            //Date only - treat it as midnight UTC
            dateString += "T00:00:00+0000";
        }

        if (!TextUtils.isEmpty(dateString)) {
            try {
                // DateFormats.PARSE_FORMAT has to accept the forms built above: either a date and
                // time ending in +0000, or a bare date followed by T00:00:00+0000.
                return a_2.a(dateString, DateFormats.PARSE_FORMAT);
            } catch (ParseException e) {
                Logger.error(TAG, "Could not parse date");
            }
        }
        return null;
    }
}
