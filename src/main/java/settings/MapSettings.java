package settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The time slot last chosen on the maps screen, per map type; and, when set, the base URL (e.g.
 * a local replacement of the map image service) that the screen's image addresses go to.
 */
public class MapSettings {
    static final String PREFS = "map_settings";
    static final String FIRST_SLOT = "0";

    /**
     * volatile, so a base URL set on one thread is seen by image loads on other threads.
     */
    private static volatile String mapsBaseUrl;

    public static void setMapsBaseUrl(String baseUrl) {
        mapsBaseUrl = baseUrl;
    }

    /** The address with the scheme, host and port of the configured base URL, if one is set. */
    public static String mapsUrl(String url) {
        // It is read once, so a concurrent change can't mix two bases in one address.
        String base = mapsBaseUrl;
        // Null or empty means no replacement, and the address is returned as given.
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        Uri baseUri = Uri.parse(base);
        // Only the scheme, host and port are replaced, and the path and query of the address stay
        // as they were.
        return Uri.parse(url).buildUpon().scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority()).build().toString();
    }

    public static void saveSelectedTime(Context context, String mapType, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(mapType, time).apply();
    }

    /** The first slot ("0": now, or today) until one is chosen. */
    public static String getSelectedTime(Context context, String mapType) {
        // Each map type keeps its own slot, and "0" is returned until that type has one.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(mapType, FIRST_SLOT);
    }
}
