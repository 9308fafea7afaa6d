/*
 * Gives each widget's stored settings several names while keeping the keys of its parent
 * WidgetPrefs. Getters delegate to the parent's readers, and setters write per-widget keys built
 * by key() through two private helpers. The clock app values use keys without a widget id, shared
 * by all widgets. saveSettings runs the per-field setters in turn, and loadWidgetData turns the
 * cached weather JSON into the small widget's WidgetsDataHolder. Many public methods are aliases
 * of one another, so changing one reader or writer changes all of its aliases.
 */
package widgetprefs;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import widgetdata.WidgetsDataHolder;

/**
 * The widget settings screens' and the Kotlin widgets' view of WidgetPrefs: the same file and
 * keys under the names each caller uses.
 */
public class WidgetPreferenceStore extends WidgetPrefs {

    /**
     * Each call opens its own edit and applies it at once, so writing several fields means several
     * separate writes.
     */
    private static void putBoolean(Context context, String name, int appWidgetId, boolean value) {
        prefs(context).edit().putBoolean(key(name, appWidgetId), value).apply();
    }

    private static void putString(Context context, String name, int appWidgetId, String value) {
        prefs(context).edit().putString(key(name, appWidgetId), value).apply();
    }

    // Location

    public static void setWidgetLocation(Context context, int appWidgetId, Location location) {
        // The call is qualified with WidgetPrefs so it reaches the parent's method and not this
        // same-named one.
        WidgetPrefs.setWidgetLocation(context, appWidgetId, location);
    }

    /**
     * The saved-location and location getters and setters below all read and write the same stored
     * location as setWidgetLocation.
     */
    public static Location getSavedLocation(Context context, int appWidgetId) {
        return getWidgetLocation(context, appWidgetId);
    }

    public static void setSavedLocation(Context context, int appWidgetId, Location location) {
        setWidgetLocation(context, appWidgetId, location);
    }

    public static Location getLocation(Context context, int appWidgetId) {
        return getWidgetLocation(context, appWidgetId);
    }

    public static void setLocation(Context context, int appWidgetId, Location location) {
        setWidgetLocation(context, appWidgetId, location);
    }

    /**
     * This and the four readers below all return the same stored my-location flag that
     * setUseMyLocation and setMyLocation write.
     */
    public static boolean isUsingMyLocation(Context context, int appWidgetId) {
        return widgetIsFollowingMyLocation(context, appWidgetId);
    }

    public static boolean isMyLocation(Context context, int appWidgetId) {
        return widgetIsFollowingMyLocation(context, appWidgetId);
    }

    public static boolean getUseMyLocation(Context context, int appWidgetId) {
        return widgetIsFollowingMyLocation(context, appWidgetId);
    }

    public static boolean useMyLocation(Context context, int appWidgetId) {
        return widgetIsFollowingMyLocation(context, appWidgetId);
    }

    public static boolean isWidgetFlagEnabled(Context context, int appWidgetId) {
        return widgetIsFollowingMyLocation(context, appWidgetId);
    }

    public static void setUseMyLocation(Context context, int appWidgetId, boolean myLocation) {
        // Stored under the parent's MY_LOCATION name for this widget, which is the flag the
        // readers above return.
        putBoolean(context, MY_LOCATION, appWidgetId, myLocation);
    }

    public static void setMyLocation(Context context, int appWidgetId, boolean myLocation) {
        setUseMyLocation(context, appWidgetId, myLocation);
    }

    // Configured flag

    public static void setWidgetConfigured(Context context, int appWidgetId, boolean configured) {
        putBoolean(context, CONFIGURED, appWidgetId, configured);
    }

    public static void setConfigured(Context context, int appWidgetId, boolean configured) {
        setWidgetConfigured(context, appWidgetId, configured);
    }

    // Update frequency (minutes); the last one saved is also the large widget's job period

    public static int getUpdateFrequency(Context context, int appWidgetId) {
        return getWidgetUpdateFrequencyInMinutes(context, appWidgetId);
    }

    public static void setUpdateFrequency(Context context, int appWidgetId, int minutes) {
        // Both puts share one editor, so the per-widget value and the unsuffixed UPDATE_FREQUENCY
        // value are applied together. For example, saving 30 for widget 7 and then 60 for widget 8
        // leaves widget 7's own key at 30 and the unsuffixed key at 60.
        prefs(context).edit().putInt(key(UPDATE_FREQUENCY, appWidgetId), minutes).putInt(UPDATE_FREQUENCY, minutes).apply();
    }

    public static int getUpdateInterval(Context context, int appWidgetId) {
        return getUpdateFrequency(context, appWidgetId);
    }

    public static long updateInterval(Context context, int appWidgetId) {
        // Only widens the stored minutes to long; the value is still in minutes.
        return getUpdateFrequency(context, appWidgetId);
    }

    // Look and feel

    public static String getListType(Context context, int appWidgetId) {
        // Read through the parent's getter, and written below under LIST_TYPE for this widget.
        return getWidgetListType(context, appWidgetId);
    }

    public static void setListType(Context context, int appWidgetId, String listType) {
        putString(context, LIST_TYPE, appWidgetId, listType);
    }

    public static String getBackgroundColor(Context context, int appWidgetId) {
        // getBackgroundColor and backgroundColor return the same stored string.
        return getWidgetBackgroundColor(context, appWidgetId);
    }

    public static String backgroundColor(Context context, int appWidgetId) {
        return getWidgetBackgroundColor(context, appWidgetId);
    }

    public static void setBackgroundColor(Context context, int appWidgetId, String color) {
        putString(context, BACKGROUND_COLOR, appWidgetId, color);
    }

    public static String getCentrePanel(Context context, int appWidgetId) {
        return getWidgetCentrePanel(context, appWidgetId);
    }

    public static void setCentrePanel(Context context, int appWidgetId, String panel) {
        putString(context, CENTRE_PANEL, appWidgetId, panel);
    }

    public static void setWidgetTheme(Context context, int appWidgetId, String theme) {
        putString(context, THEME, appWidgetId, theme);
    }

    // Clock app (one for all widgets)

    public static void setClockApp(Context context, String packageName, String activityName) {
        // Package and activity go in one edit under keys without a widget id, so every widget
        // shares the chosen clock app.
        prefs(context).edit().putString(CLOCK_APP_PACKAGE, packageName).putString(CLOCK_APP_ACTIVITY, activityName).apply();
    }

    public static String getClockAppName(Context context) {
        // Returns "Default App" until setClockAppName stores a name; the summary getter below has
        // the same fallback.
        return prefs(context).getString(CLOCK_APP_NAME, "Default App");
    }

    public static void setClockAppName(Context context, String name) {
        prefs(context).edit().putString(CLOCK_APP_NAME, name).apply();
    }

    public static void setUseDefaultClockApp(Context context, boolean useDefault) {
        prefs(context).edit().putBoolean(CLOCK_APP_DEFAULT, useDefault).apply();
    }

    public static String getDefaultClockAppSummary(Context context) {
        return prefs(context).getString(CLOCK_APP_SUMMARY, "Default App");
    }

    public static void setDefaultClockAppSummary(Context context, String summary) {
        prefs(context).edit().putString(CLOCK_APP_SUMMARY, summary).apply();
    }

    // Small and medium settings screens

    public static void saveSettings(Context context, int appWidgetId, Location location, boolean configured,
                                    boolean myLocation, int updateFrequency, String listType, String backgroundColor) {
        // Six separate setters run in this order, each applying its own edit; setUpdateFrequency
        // also replaces the unsuffixed frequency shared with the large widget.
        setWidgetLocation(context, appWidgetId, location);
        setWidgetConfigured(context, appWidgetId, configured);
        setUseMyLocation(context, appWidgetId, myLocation);
        setUpdateFrequency(context, appWidgetId, updateFrequency);
        setListType(context, appWidgetId, listType);
        setBackgroundColor(context, appWidgetId, backgroundColor);
    }

    // Widget data and clean-up

    public static LocalWeather cachedWeather(Context context, int appWidgetId) {
        String data = getCachedData(context, appWidgetId);
        // Null when nothing is cached; a string that Gson cannot parse makes fromJson throw, and
        // nothing here catches it.
        return data == null ? null : Injection.provideGson().fromJson(data, LocalWeather.class);
    }

    public static WidgetsDataHolder loadWidgetData(Context context, int appWidgetId) {
        LocalWeather localWeather = cachedWeather(context, appWidgetId);
        // Null when there is no cached weather, otherwise WidgetsDataHolder's mapping of it.
        return localWeather == null ? null : WidgetsDataHolder.from(localWeather);
    }

    public static void removeWidgetId(Context context, int appWidgetId) {
        // removeWidgetId and clearWidgetPreferences both hand this widget's clean-up to the
        // parent's clearWidgetPrefs.
        clearWidgetPrefs(context, appWidgetId);
    }

    public static void clearWidgetPreferences(Context context, int appWidgetId) {
        clearWidgetPrefs(context, appWidgetId);
    }
}
