/*
 * Gson deserializer that turns a JSON string zone ID into a java.util.TimeZone, returning null for
 * an empty string; TimeZone.getTimeZone falls back to GMT for IDs it does not recognise.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.TimeZone;

public class TimeZoneDeserializer implements JsonDeserializer<TimeZone> {

    @Override
    public TimeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return !TextUtils.isEmpty(json.getAsString()) ? TimeZone.getTimeZone(json.getAsString()) : null;
    }
}
