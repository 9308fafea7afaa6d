/*
 * Caches one location's LocalWeather as Gson JSON in a file under the app cache directory. The
 * file name combines a request prefix with a location key. Reads ignore files older than ten
 * minutes by modification time. Each save overwrites the file, which restarts that age.
 */
package au.com.garvilor.weatherzonewebservice.utils;

import android.content.Context;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import au.com.garvilor.weatherzonewebservice.Injection;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

/** Short-lived file cache of one location's weather per request type (the prefix). */
public class CacheUtils {
    private static final String TAG = "CacheUtils";
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long CACHE_TIME_MS = 10 * 60 * 1000;

    private static File cacheFile(Context context, Location location, int prefix) {
        File dir = new File(context.getCacheDir(), "weather");
        dir.mkdirs();
        // Uses type and code when the location has them, otherwise latitude and longitude. The
        // same place can therefore map to two files depending on which form it was given in.
        String key = location.hasTypeAndCode() ? location.getType() + "_" + location.getCode()
                : location.getLatitude() + "_" + location.getLongitude();
        // Any character outside letters, digits, underscore, dot and hyphen becomes an underscore.
        // For example, prefix 2 with key -33.8_151.2 gives 2_-33.8_151.2, and a key a b gives a_b.
        return new File(dir, prefix + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /** The cached weather, or null when there is none or it is older than the cache time. */
    public static LocalWeather getCachedWeather(Context context, Location location, int prefix) {
        File file = cacheFile(context, location, prefix);
        // A file aged 600001 ms is treated as missing, the same as no file at all.
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME_MS) {
            return null;
        }
        try (Reader in = new FileReader(file)) {
            // Any read or parse failure is logged and yields null, so callers treat it as a cache
            // miss.
            return Injection.provideGson().fromJson(in, LocalWeather.class);
        } catch (Exception e) {
            Log.e(TAG, "Unreadable cached weather: " + e.getMessage());
            return null;
        }
    }

    public static void saveWeatherData(Context context, Location location, LocalWeather weather, int prefix) {
        // A null weather writes nothing, so any earlier file and its age stay as they were.
        if (weather == null) return;
        // FileWriter replaces the old contents. A failure is only logged.
        try (Writer out = new FileWriter(cacheFile(context, location, prefix))) {
            Injection.provideGson().toJson(weather, out);
        } catch (Exception e) {
            Log.e(TAG, "Could not cache weather: " + e.getMessage());
        }
    }
}
