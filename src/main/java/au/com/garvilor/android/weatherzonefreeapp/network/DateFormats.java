package au.com.garvilor.android.weatherzonefreeapp.network;

import android.content.Context;
import android.net.Uri;

import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DateDeserializer;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DistrictForecast;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DistrictForecastDeserializer;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.TimeZoneDeserializer;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Weather;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.weatherzonewebservice.WebServiceParameters;
import au.com.garvilor.weatherzonewebservice.WebServiceURL;
import au.com.garvilor.weatherzonewebservice.model.Location;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.Date;
import java.util.TimeZone;

/** Date patterns of the older JSON models, their parser, and the URLs of the notification requests. */
public class DateFormats {
    public static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };
    public static final String[] PARSE_FORMAT = PATTERNS;

    /** The response as the older models read it; null when it isn't valid JSON. */
    public static Weather parseWeather(String json) {
        try {
            return new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(TimeZone.class, new TimeZoneDeserializer())
                    .registerTypeAdapter(DistrictForecast.class, new DistrictForecastDeserializer())
                    .create()
                    .fromJson(json, Weather.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Today's and tomorrow's forecast, the latest observation and the next hours. */
    public static Uri buildCurrentUrl(Context context, String type, String code) {
        return WebServiceURL.getLocalWeatherUri(new Location(type, code),
                WebServiceParameters.getNotificationParameters(UnitPreferences.getRollover(context)));
    }

    /** The week's forecast with district forecasts, part-day forecasts, pollen, sun times and UV. */
    public static Uri buildExtendedUrl(Context context, String type, String code) {
        return WebServiceURL.getLocalWeatherUri(new Location(type, code),
                WebServiceParameters.getLocalForecastParameters(UnitPreferences.getRollover(context)));
    }
}
