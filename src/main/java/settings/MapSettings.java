package settings;

import android.content.Context;

/**
 * The time slot last chosen on the maps screen, per map type.
 */
public class MapSettings {
    static final String PREFS = "map_settings";

    public static void saveSelectedTime(Context context, String mapType, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(mapType, time).apply();
    }

    public static String getSelectedTime(Context context, String mapType) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(mapType, null);
    }
}
