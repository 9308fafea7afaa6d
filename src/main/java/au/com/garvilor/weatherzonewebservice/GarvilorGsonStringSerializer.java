/*
 * Converts LocalWeather to and from JSON strings using a Gson instance obtained from Injection. A
 * single lazily created instance serves both the GarvilorSerializer and the repository Serializer
 * interfaces.
 */
package au.com.garvilor.weatherzonewebservice;

import android.util.Log;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import repository.Serializer;

public class GarvilorGsonStringSerializer implements GarvilorSerializer<String>, Serializer<String> {
    public static final String TAG = "GsonStringSerializer";
    private Gson mGson;
    private static GarvilorGsonStringSerializer sInstance;

    private GarvilorGsonStringSerializer(){
        mGson = Injection.provideGson();
    }

    /**
     * The instance is created on the first call and reused afterward. The constructor is private,
     * so this is the only way to get one.
     */
    public static GarvilorGsonStringSerializer getInstance() {
        if (sInstance == null) {
            sInstance = new GarvilorGsonStringSerializer();
        }
        return sInstance;
    }

    @Override
    public LocalWeather deserializeLocalWeather(String jsonString) {
        // Parse failures are logged and produce a null result instead of an exception, so callers
        // must check for null.
        try {
            return mGson.fromJson(jsonString, LocalWeather.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "JsonSyntaxException: " + e.getMessage(), e);
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String serializeLocalWeather(LocalWeather localWeather) {
        return mGson.toJson(localWeather);
    }

    // the same, under the names the widget worker's Serializer uses
    @Override
    public String serialize(LocalWeather localWeather) {
        return serializeLocalWeather(localWeather);
    }

    @Override
    public LocalWeather deserialize(String stored) {
        return deserializeLocalWeather(stored);
    }
}
