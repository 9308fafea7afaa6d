/*
 * Writes a Date as a Gson string in the pattern yyyy-MM-dd'T'HH:mm:ss, with no zone suffix,
 * through ApiConfig.formatDate.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        String formattedDate = ApiConfig.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss");
        // When formatDate returns null, null is returned instead of a JsonPrimitive.
        return formattedDate != null ? new JsonPrimitive(formattedDate) : null;
    }
}
