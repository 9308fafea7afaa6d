/*
 * Turns the map server's date strings into Date values for Gson, forcing each value to a +0000
 * offset before trying a fixed list of patterns.
 */
package au.com.garvilor.mobilegisview;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.apache.commons.lang3.time.DateUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

/** Reads the map server's UTC times ("2020-01-01T10:05:37Z", or a bare date as midnight UTC). */
public class DateDeserializer implements JsonDeserializer<Date> {
    private static final String TAG = "GISDateDeserializer";
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mmZ"};

    @Override
    public Date deserialize(JsonElement dateElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // Each Z becomes +0000, and then everything from the first '+' after position 0 is
        // replaced by +0000. So "2020-01-01T10:05:37+10:00" is read as 10:05:37 UTC and its offset
        // is dropped.
        String dateString = dateElement.getAsString().replaceAll("Z", "+0000");
        int plus = dateString.indexOf("+");
        if (plus > 0) {
            dateString = dateString.substring(0, plus) + "+0000";
        } else if (dateString.length() == 10) {
            dateString += "T00:00:00+0000";
        }
        if (!TextUtils.isEmpty(dateString)) {
            try {
                return DateUtils.parseDate(dateString, PATTERNS);
            } catch (ParseException e) {
                // Unparseable input is logged and yields null instead of an exception.
                Log.e(TAG, "Could not parse date");
            }
        }
        return null;
    }
}
