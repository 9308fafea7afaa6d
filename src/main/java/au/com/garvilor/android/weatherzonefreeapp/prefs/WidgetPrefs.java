/*
 * Reads and writes per-widget settings in the private widget_prefs file, each stored under a name
 * plus "_" plus the widget id, while the clock-app keys and the shared update frequency are stored
 * unsuffixed and so apply to all widgets. Locations are Gson JSON, other values plain types, and
 * getters give fixed defaults when a key is missing. The enabled checks ask AppWidgetManager for
 * the ids of placed large and clock widgets and then consult the stored values.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.ClockWidget;
import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * Settings and cached weather of the home-screen widgets, one SharedPreferences file, keys
 * suffixed with the widget id. The settings screens write it through
 * widgetprefs.WidgetPreferenceStore, the widgets and workers read it here.
 */
public class WidgetPrefs {
    /**
     * Protected, so code in this package and subclasses can build the same keys.
     */
    protected static final String FILE = "widget_prefs";
    protected static final String LOCATION = "Location";
    protected static final String MY_LOCATION = "MyLocation";
    protected static final String CONFIGURED = "Configured";
    protected static final String UPDATE_FREQUENCY = "WidgetUpdateFrequencyInMinutes";
    protected static final String LIST_TYPE = "ListType";
    protected static final String BACKGROUND_COLOR = "BackgroundColor";
    protected static final String CENTRE_PANEL = "CentrePanel";
    protected static final String THEME = "Theme";
    protected static final String CACHED_DATA = "CachedData";
    protected static final String COUNTER = "Counter";
    protected static final String CLOCK_APP_PACKAGE = "ClockAppPackage";
    protected static final String CLOCK_APP_ACTIVITY = "ClockAppActivity";
    protected static final String CLOCK_APP_NAME = "ClockAppName";
    protected static final String CLOCK_APP_DEFAULT = "ClockAppDefault";
    protected static final String CLOCK_APP_SUMMARY = "ClockAppSummary";
    protected static final int DEFAULT_UPDATE_FREQUENCY = 30;

    protected static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    protected static String key(String name, int appWidgetId) {
        // E.g. key(CACHED_DATA, 42) gives "CachedData_42"; a key without the suffix belongs to no
        // single widget.
        return name + "_" + appWidgetId;
    }

    private static int[] ids(Context context, Class<?> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    public static boolean anyWidgetsEnabled(Context context) {
        // A widget of either provider counts only once its Configured flag is true, so one placed
        // but not yet configured does not count.
        for (int id : ids(context, GarvilorWidgetProviderLarge.class)) {
            if (getWidgetConfigured(context, id)) return true;
        }
        for (int id : ids(context, ClockWidget.class)) {
            if (getWidgetConfigured(context, id)) return true;
        }
        return false;
    }

    /** A clock shows on every classic clock widget and on large widgets whose centre panel is the clock. */
    public static boolean anyClocksEnabled(Context context) {
        // Any placed clock widget counts whether configured or not; a large widget counts when its
        // centre panel reads "clock", which is also the default, so an unconfigured large widget
        // counts too.
        if (ids(context, ClockWidget.class).length > 0) return true;
        for (int id : ids(context, GarvilorWidgetProviderLarge.class)) {
            if ("clock".equals(getWidgetCentrePanel(context, id))) return true;
        }
        return false;
    }

    public static void clearWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Covers only the suffixed per-widget keys; the clock-app keys and the unsuffixed update
        // frequency are shared and stay.
        for (String name : new String[]{LOCATION, MY_LOCATION, CONFIGURED, UPDATE_FREQUENCY, LIST_TYPE,
                BACKGROUND_COLOR, CENTRE_PANEL, THEME, CACHED_DATA, COUNTER}) {
            editor.remove(key(name, appWidgetId));
        }
        editor.apply();
    }

    public static void clearAllWidgetPrefs(Context context) {
        // Clears the whole file, including the shared clock-app choice and update frequency.
        prefs(context).edit().clear().apply();
    }

    public static String getCachedData(Context context, int appWidgetId) {
        return prefs(context).getString(key(CACHED_DATA, appWidgetId), null);
    }

    public static void setCachedData(Context context, int appWidgetId, String data) {
        prefs(context).edit().putString(key(CACHED_DATA, appWidgetId), data).apply();
    }

    public static Location getWidgetLocation(Context context, int appWidgetId) {
        String json = prefs(context).getString(key(LOCATION, appWidgetId), null);
        // Null when no location is stored for this widget id, e.g. after clearWidgetPrefs or
        // setWidgetLocation with null.
        return json == null ? null : Injection.provideGson().fromJson(json, Location.class);
    }

    protected static void setWidgetLocation(Context context, int appWidgetId, Location location) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null location removes the key, so getWidgetLocation returns null rather than parsing
        // stored JSON text of null.
        if (location == null) {
            editor.remove(key(LOCATION, appWidgetId));
        } else {
            editor.putString(key(LOCATION, appWidgetId), Injection.provideGson().toJson(location, Location.class));
        }
        editor.apply();
    }

    public static boolean getWidgetConfigured(Context context, int appWidgetId) {
        return prefs(context).getBoolean(key(CONFIGURED, appWidgetId), false);
    }

    public static boolean widgetIsFollowingMyLocation(Context context, int appWidgetId) {
        return prefs(context).getBoolean(key(MY_LOCATION, appWidgetId), false);
    }

    /**
     * Defaults for a widget with no stored choice: clock centre panel, forecast list, black
     * background.
     */
    public static String getWidgetCentrePanel(Context context, int appWidgetId) {
        return prefs(context).getString(key(CENTRE_PANEL, appWidgetId), "clock");
    }

    public static String getWidgetListType(Context context, int appWidgetId) {
        return prefs(context).getString(key(LIST_TYPE, appWidgetId), "forecast");
    }

    public static String getWidgetBackgroundColor(Context context, int appWidgetId) {
        return prefs(context).getString(key(BACKGROUND_COLOR, appWidgetId), "black");
    }

    /** {package, activity} of the chosen clock app, or null while the default clock is used. */
    public static String[] getWidgetClockApp(Context context) {
        SharedPreferences prefs = prefs(context);
        String pkg = prefs.getString(CLOCK_APP_PACKAGE, null);
        String cls = prefs.getString(CLOCK_APP_ACTIVITY, null);
        // The default flag counts as true when absent, so the chosen app is used only when the
        // flag is stored false and both package and activity are non-empty; e.g. a stored package
        // with an empty activity still returns null.
        if (prefs.getBoolean(CLOCK_APP_DEFAULT, true) || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls)) {
            return null;
        }
        return new String[]{pkg, cls};
    }

    /** The frequency last saved on any widget's settings screen. */
    public static int getWidgetUpdateFrequencyInMinutes(Context context) {
        // Reads the unsuffixed key, falling back to 30 when no value is stored there.
        return prefs(context).getInt(UPDATE_FREQUENCY, DEFAULT_UPDATE_FREQUENCY);
    }

    protected static int getWidgetUpdateFrequencyInMinutes(Context context, int appWidgetId) {
        // The widget's own value wins; without one, the shared value, and without that, 30. E.g.
        // widget 7 with no own value and a shared 15 gets 15.
        return prefs(context).getInt(key(UPDATE_FREQUENCY, appWidgetId), getWidgetUpdateFrequencyInMinutes(context));
    }

    public static int getWidgetCounter(int appWidgetId, Context context) {
        // Takes the widget id before the context, unlike setWidgetCounter; 0 when never set or
        // after clearWidgetPrefs removed it.
        return prefs(context).getInt(key(COUNTER, appWidgetId), 0);
    }

    public static void setWidgetCounter(Context context, int appWidgetId, int count) {
        prefs(context).edit().putInt(key(COUNTER, appWidgetId), count).apply();
    }
}
