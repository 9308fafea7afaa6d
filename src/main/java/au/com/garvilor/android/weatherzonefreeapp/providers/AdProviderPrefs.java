/*
 * Keeps the older screens' settings in two places: the default SharedPreferences hold the clock
 * and date flags, the notification values and each widget's theme, transparency and tap action,
 * while PreferencesProvider (reached directly or through LocationStore) holds ad providers, widget
 * size and location, and the clock app. The single lazily built instance keeps no fields, so every
 * method rereads preferences from the Context it is given. Readers return null or -1 when nothing
 * was written. getLastKnownLocation copies the library's most recent cached current-location fix
 * into the app's own location model.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.model.WidgetSettings;
import au.com.garvilor.android.weatherzonelib.model.WidgetPreferences;
import au.com.garvilor.android.weatherzonelib.providers.CacheException;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' settings: ad providers, the older widgets (stored through PreferencesProvider,
 * where GarvilorWidgetService reads them) and the notifications NotificationService posts.
 */
public class AdProviderPrefs {
    /**
     * Package-visible because LocationStore.setNotificationsLocation writes these two keys;
     * getNotificationLocationIds reads them back, so both classes must keep the same strings.
     */
    static final String PREF_NOTIFICATIONS_LOC_NAME = "NotificationsLocationName";
    static final String PREF_NOTIFICATIONS_LOC_POSTCODE = "NotificationsLocationPostcode";
    private static final String PREF_NOTIFICATIONS_USE_CURRENT = "NotificationsUseCurrentLocation";
    private static final String PREF_NOTIFICATION_TYPE = "NotificationType";
    private static final String PREF_PERSISTENT_MINUTE = "NotificationPersistentMinute";
    private static final String PREF_WIDGET_CLOCK_ENABLED = "WidgetClockEnabled";
    private static final String PREF_WIDGET_SHOW_DATE = "WidgetShowDate";
    /**
     * Per-widget keys are this prefix, the widget id and a suffix, so widget 7's theme lands under
     * "Widget_7_Theme" and different widgets never share a key.
     */
    private static final String PREF_WIDGET_PREFIX = "Widget_";

    private static AdProviderPrefs instance;

    /**
     * Synchronized so that two threads calling at once for the first time still end up with a
     * single instance.
     */
    public static synchronized AdProviderPrefs getInstance() {
        if (instance == null) {
            instance = new AdProviderPrefs();
        }
        return instance;
    }

    /**
     * Looked up anew on every call; it is the same default file that LocationStore writes the
     * notification keys into.
     */
    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean updateAdProviderPrefs(Context context, List adProviders) {
        // The caller's list is copied into a new ArrayList, so PreferencesProvider receives the
        // type it takes rather than the caller's own list.
        return PreferencesProvider.getInstance().setAdProviders(context, new ArrayList(adProviders));
    }

    /** Marks the widget configured with its size code, keeping its location and current-location choice. */
    public boolean saveWidgetSettings(Context context, int widgetId, WidgetSettings settings) {
        // The old preferences are read only to carry over the current-location flag; with no
        // earlier preferences (null) the flag becomes false.
        WidgetPreferences old = PreferencesProvider.getInstance().getWidgetPreferences(context, widgetId);
        return PreferencesProvider.getInstance().setWidgetPrefs(context, widgetId, new WidgetPreferences(
                settings.isConfigured(), settings.getSizeCode(), old != null && old.useCurrentLocation()));
    }

    public boolean saveWidgetLocation(Context context, int widgetId, GarvilorLocation location) {
        // A null location returns false without writing anything; otherwise LocationStore stores
        // the type, code, name and postcode.
        return location != null && LocationStore.getInstance().setWidgetLocation(context, widgetId, location);
    }

    public boolean saveClockEnabled(Context context, boolean enabled) {
        // commit() writes synchronously and returns whether the write succeeded, and that result
        // is what the caller gets back.
        return prefs(context).edit().putBoolean(PREF_WIDGET_CLOCK_ENABLED, enabled).commit();
    }

    /** An empty app means the default clock app. */
    public boolean saveClockApp(Context context, String packageName, String className) {
        // If either part is empty the default clock app is used and nothing else is stored:
        // ("pkg", "") gives useDefault true, skips setWidgetClockApp and returns true.
        boolean useDefault = TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className);
        PreferencesProvider.getInstance().setWidgetUseDefaultClockApp(context, useDefault);
        return useDefault || PreferencesProvider.getInstance().setWidgetClockApp(context, packageName, className);
    }

    public boolean saveShowDate(Context context, boolean showDate) {
        return prefs(context).edit().putBoolean(PREF_WIDGET_SHOW_DATE, showDate).commit();
    }

    public boolean saveWidgetTheme(Context context, int widgetId, int theme) {
        // Example: widget 12 with theme 2 stores 2 under "Widget_12_Theme".
        return prefs(context).edit().putInt(PREF_WIDGET_PREFIX + widgetId + "_Theme", theme).commit();
    }

    public boolean saveWidgetTransparency(Context context, int widgetId, int transparency) {
        return prefs(context).edit().putInt(PREF_WIDGET_PREFIX + widgetId + "_Transparency", transparency).commit();
    }

    public boolean saveWidgetTapAction(Context context, int widgetId, int tapAction) {
        return prefs(context).edit().putInt(PREF_WIDGET_PREFIX + widgetId + "_TapAction", tapAction).commit();
    }

    /** {name, postcode} of the notifications location, as LocationStore stores it. */
    public String[] getNotificationLocationIds(Context context) {
        // Either element is null when that key was never written.
        return new String[]{prefs(context).getString(PREF_NOTIFICATIONS_LOC_NAME, null),
                prefs(context).getString(PREF_NOTIFICATIONS_LOC_POSTCODE, null)};
    }

    public boolean isNotificationUsingCurrentLocation(Context context) {
        return prefs(context).getBoolean(PREF_NOTIFICATIONS_USE_CURRENT, false);
    }

    /** "persistent", "morning", "evening", "morningevening", or null when notifications are off. */
    public String getNotificationType(Context context) {
        return prefs(context).getString(PREF_NOTIFICATION_TYPE, null);
    }

    public int getPersistentMinute(Context context) {
        // -1 when never set, which callers can tell apart from minute 0.
        return prefs(context).getInt(PREF_PERSISTENT_MINUTE, -1);
    }

    public boolean setPersistentMinute(Context context, int minute) {
        return prefs(context).edit().putInt(PREF_PERSISTENT_MINUTE, minute).commit();
    }

    /** The newest current-location fix, with its time; null when there is none. */
    public GarvilorLocation getLastKnownLocation(Context context) {
        au.com.garvilor.android.weatherzonelib.model.GarvilorLocation fix;
        try {
            // A cache failure is treated like having no fix, so callers see null instead of an
            // exception.
            fix = CacheProvider.getInstance().getMostRecentCurrentLocation(context, context.getContentResolver());
        } catch (CacheException e) {
            return null;
        }
        if (fix == null) {
            return null;
        }
        // The library model is copied field by field into the app's own GarvilorLocation.
        GarvilorLocation location = new GarvilorLocation();
        location.setType(fix.getType());
        location.setCode(fix.getCode());
        location.setName(fix.getName());
        location.setState(fix.getState());
        location.setPostcode(fix.getPostcode());
        location.setLatitude(fix.getLat());
        location.setLongitude(fix.getLon());
        // The fix time is copied into the existing lastUpdated calendar; without a time that
        // calendar keeps whatever the new GarvilorLocation gave it.
        if (fix.getCurrentLocationTime() != null) {
            location.getLastUpdated().setTimeInMillis(fix.getCurrentLocationTime().getTimeInMillis());
        }
        return location;
    }
}
