/*
 * Stores each radar widget's settings in their own private preferences file, one key per setting
 * per widget id, with locations kept as Gson JSON. Readers fall back to defaults when a widget has
 * no entry, and the clear methods drop one widget's keys or the whole file.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.SharedPreferences;

import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.model.Location;
import util.AppContext;

/**
 * Settings of each radar widget (location or "my location", update frequency in minutes), written
 * by its configuration screen. Takes no context: it uses the application's.
 */
public class RadarWidgetPrefs {
    private static final String FILE = "radar_widget_prefs";
    /**
     * Key prefixes; the widget id is appended directly, e.g. widget 12's frequency lives under
     * "UpdateFrequency_12".
     */
    private static final String UPDATE_FREQUENCY = "UpdateFrequency_";
    private static final String MY_LOCATION = "MyLocation_";
    private static final String LOCATION = "Location_";

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, android.content.Context.MODE_PRIVATE);
    }

    /** Minutes between updates, as a number string; "30" until the widget is configured. */
    public static String getUpdateFrequency(int appWidgetId) {
        return prefs().getString(UPDATE_FREQUENCY + appWidgetId, "30");
    }

    public static void setUpdateFrequency(int appWidgetId, String minutes) {
        prefs().edit().putString(UPDATE_FREQUENCY + appWidgetId, minutes).apply();
    }

    public static boolean useMyLocation(int appWidgetId) {
        return prefs().getBoolean(MY_LOCATION + appWidgetId, false);
    }

    public static void setUseMyLocation(int appWidgetId, boolean myLocation) {
        prefs().edit().putBoolean(MY_LOCATION + appWidgetId, myLocation).apply();
    }

    public static Location getLocation(int appWidgetId) {
        String json = prefs().getString(LOCATION + appWidgetId, null);
        // Null when no location has been saved for this widget id, for instance before
        // configuration or after clearWidgetPrefs.
        return json == null ? null : Injection.provideGson().fromJson(json, Location.class);
    }

    public static void setLocation(int appWidgetId, Location location) {
        prefs().edit().putString(LOCATION + appWidgetId, Injection.provideGson().toJson(location, Location.class)).apply();
    }

    public static void clearWidgetPrefs(int appWidgetId) {
        prefs().edit().remove(UPDATE_FREQUENCY + appWidgetId).remove(MY_LOCATION + appWidgetId)
                .remove(LOCATION + appWidgetId).apply();
    }

    public static void clearAllWidgetPrefs() {
        // Empties the whole radar_widget_prefs file, removing every radar widget's settings;
        // widget_prefs used by WidgetPrefs is a different file and is not touched.
        prefs().edit().clear().apply();
    }
}
