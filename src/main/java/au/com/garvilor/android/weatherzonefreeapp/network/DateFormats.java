package au.com.garvilor.android.weatherzonefreeapp.network;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DateDeserializer;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DistrictForecast;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DistrictForecastDeserializer;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.TimeZoneDeserializer;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Weather;
import au.com.garvilor.weatherzonewebservice.WebServiceParameters;
import au.com.garvilor.weatherzonewebservice.WebServiceURL;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Date patterns of the older JSON models, their parser, and the URLs of the notification requests. */
public class DateFormats {
    public static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };
    /**
     * The same array as PATTERNS, so a change to one is a change to both.
     */
    public static final String[] PARSE_FORMAT = PATTERNS;

    /** The response as the older models read it; null when it isn't valid JSON. */
    public static Weather parseWeather(String json) {
        // Builds a new Gson per call with the date, time zone and district forecast adapters.
        try {
            return new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(TimeZone.class, new TimeZoneDeserializer())
                    .registerTypeAdapter(DistrictForecast.class, new DistrictForecastDeserializer())
                    .create()
                    .fromJson(json, Weather.class);
        } catch (JsonParseException e) {
            // Also null for empty input, since Gson returns null then; callers must check.
            return null;
        }
    }

    /** The older JSON request for the latest observation, today's and tomorrow's forecast and the warnings. */
    public static Uri buildCurrentUrl(Context context, String type, String code) {
        // Two forecast days: today and tomorrow.
        return buildUrl(type, code, 2);
    }

    /** The older JSON request for the latest observation, the week's forecast and the warnings. */
    public static Uri buildExtendedUrl(Context context, String type, String code) {
        return buildUrl(type, code, 7);
    }

    private static Uri buildUrl(String type, String code, int days) {
        // A copy, so the added parameters leave the list from getLocationParameters as it was.
        List<Pair<String, String>> params = new ArrayList<>(WebServiceParameters.getLocationParameters(type, code));
        params.add(new Pair<>("format", "json"));
        params.add(new Pair<>("obs", "1"));
        // 2 days for the current request, 7 for the extended one.
        params.add(new Pair<>("fc", String.valueOf(days)));
        params.add(new Pair<>("warn", "1"));
        return WebServiceURL.getUri(params);
    }
}
