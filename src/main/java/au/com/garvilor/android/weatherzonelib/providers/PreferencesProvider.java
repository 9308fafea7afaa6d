/*
 * Keeps the app's settings in two stores: the default SharedPreferences file and a content
 * provider at Utils.getLocationPreferenceUri. The shared preferences hold version tracking,
 * widget, clock, radar, unit, ad-provider and pro-login values; the provider holds an ordered list
 * of favourite locations keyed by an integer priority. One eagerly built instance is shared
 * through getInstance, and methods receive the Context they need on each call because the class
 * keeps no Context field. Per-widget settings live under keys built from a prefix, the widget id
 * and a suffix, so each widget's values can be written, read or removed on their own. The default
 * location is held twice, as shared-preference keys and as the provider row at priority 0, and
 * setDefaultLocation writes both.
 */
package au.com.garvilor.android.weatherzonelib.providers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonelib.model.AdProvider;
import au.com.garvilor.android.weatherzonelib.model.LocationPreference;
import au.com.garvilor.android.weatherzonelib.model.RecentLocation;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.WidgetPreferences;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PreferencesProvider {
    /**
     * Built when the class loads; the private constructor makes this the only instance, and it
     * carries no mutable fields, so callers share only the two underlying stores.
     */
    private static final PreferencesProvider instance = new PreferencesProvider();
    private static final String TAG = "GarvilorPreferencesProvider";

    private static final String PREF_DEFAULT_LOC_TYPE = "LocType";
    private static final String PREF_DEFAULT_LOC_CODE = "LocCode";
    private static final String PREF_VERSION = "GarvilorVersion";
    private static final String PREF_WIDGET_CLOCK_APP_PACKAGE = "WidgetClockAppPackage";
    private static final String PREF_WIDGET_CLOCK_APP_CLASS = "WidgetClockAppClass";
    private static final String PREF_WIDGET_CLOCK_APP_USE_DEFAULT = "WidgetClockAppUseDefault";
    private static final String PREF_WIDGET_CLOCK_FONT = "WidgetClockFont";
    private static final String PREF_WIDGET_UPDATE_MINUTE = "WidgetUpdateMinute";
    private static final String PREF_WIDGET_UPDATE_FREQUENCY_IN_MINUTES = "WidgetUpdateFrequencyInMinutes";
    private static final String PREF_SHOWN_CHANGELOG = "ShownChangelog";

    public static final String PREF_PRO_LOGIN_USERNAME = "ProLoginUsername";
    public static final String PREF_PRO_LOGIN_PASSWORD = "ProLoginPassword";
    public static final String PREF_PRO_LOGIN_AUTHENTICATED = "ProLoginAuthenticated";
    public static final String PREF_PRO_LOGIN_CHECKTIME = "ProLoginCheck";

    public static final String PREF_RADAR_ZOOM_LEVEL = "RadarZoomLevel";
    public static final String PREF_RADAR_HIGH_RES = "RadarHighRes";
    public static final String PREF_RADAR_SPEED = "RadarSpeed";
    public static final String PREF_RADAR_DWELL = "RadarDwell";

    public static final String PREF_RADAR_LAYER_TERRAIN_VISIBLE = "RadarLayerTerrainVisible";
    public static final String PREF_RADAR_LAYER_LOCATIONS_VISIBLE = "RadarLayerLocationsVisible";
    public static final String PREF_RADAR_LAYER_RADAR_VISIBLE = "RadarLayerRadarVisible";
    public static final String PREF_RADAR_LAYER_LIGHTNING_VISIBLE = "RadarLayerLightningVisible";
    public static final String PREF_RADAR_LAYER_OBF_VISIBLE = "RadarLayerObfVisible";
    public static final String PREF_RADAR_LAYER_CURRENTLOCATION_VISIBLE = "RadarLayerCurrentLocationVisible";

    public static final String PREF_UNITS_TEMP = "UnitsTemperature";
    public static final String PREF_UNITS_WIND = "UnitsWindSpeed";
    public static final String PREF_UNITS_RAINFALL = "UnitsRainfall";

    /**
     * Sentinels returned by checkPreviousVersion: VERSION_CURRENT means the stored version equals
     * the installed versionCode, VERSION_NEW means no usable stored version, and any other return
     * is the older stored versionCode itself, which is why both sentinels are negative.
     */
    public static final int VERSION_CURRENT = -1;
    public static final int VERSION_NEW = -2;

    /**
     * Per-widget keys are prefix + widget id + suffix; for widget id 42 the location code lives
     * under Widget_42_LocCode and the configured flag under Widget_42_Configured.
     */
    private static final String PREF_WIDGET_PREFIX = "Widget_";
    private static final String PREF_WIDGET_SUFFIX_TYPE = "_WidgetType";
    private static final String PREF_WIDGET_SUFFIX_LOC_TYPE = "_LocType";
    private static final String PREF_WIDGET_SUFFIX_LOC_CODE = "_LocCode";
    private static final String PREF_WIDGET_SUFFIX_USE_CURRENT = "_UseCurrentLocation";
    private static final String PREF_WIDGET_SUFFIX_CONFIGURED = "_Configured";

    /**
     * Ad-provider keys append the provider's priority to this prefix, giving for example
     * AdProvider_2; clearAllWidgetPrefs finds them again by this prefix when it restores them.
     */
    private static final String PREF_AD_PROVIDER = "AdProvider_";

    private static final String OLD_PREF_FILENAME = "GarvilorPrefs";

    private PreferencesProvider() {
    }

    public static PreferencesProvider getInstance() {
        return instance;
    }

    /**
     * Compares the version number stored in preferences with the version of the application.
     * @param context The context from which to derive the preferences.
     * @return -1 if the stored version matches the current version, -2 if no valid version has been stored, and the previous version otherwise.
     */
    public int checkPreviousVersion(Context context) {
        //checks whether the version id stored in shared preferences matches the version
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Without a stored version the package lookup is skipped and VERSION_NEW is returned.
        // Example: stored 40 with installed 45 returns 40, stored 45 returns VERSION_CURRENT, and
        // a stored 0 or negative value returns VERSION_NEW.
        if (prefs.contains(PREF_VERSION)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo;
            try {
                pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                // The key is known to exist here, so the default 0 is not used; a stored value of
                // 0 or less, such as the -1 clearAllWidgetPrefs may write, is treated as no valid
                // version.
                int oldVersionCode = prefs.getInt(PREF_VERSION, 0);

                if (oldVersionCode == pInfo.versionCode) {
                    return VERSION_CURRENT;
                } else if (oldVersionCode > 0) {
                    return oldVersionCode;
                } else {
                    return VERSION_NEW;
                }
            } catch (NameNotFoundException e) {
                // A failed package lookup prints the stack trace and falls through to VERSION_NEW.
                e.printStackTrace();
            }
        }
        return VERSION_NEW;

    }

    /**
     * Fetches the version number stored in the application preferences
     * @param context The current application context
     * @return the version number recorded as a preference
     */
    public int getVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to VERSION_CURRENT (-1) when nothing is stored, so an unset version can't be
        // told apart from a stored -1.
        return prefs.getInt(PREF_VERSION, VERSION_CURRENT);
    }

    /**
     * True whenever the version last recorded by setShownChangelog differs from the installed
     * versionCode, including the first run, when the default 0 meets a positive version code. If
     * the version lookup fails and nothing is stored, both sides are 0 and the answer is false.
     */
    public boolean needToShowChangelog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            int pref = prefs.getInt(PREF_SHOWN_CHANGELOG, 0);

            return pref != getCurrentAppVersion(context);
        }

        return false;
    }

    /**
     * Records the installed versionCode, so needToShowChangelog returns false until the app
     * version changes; a failed lookup stores 0.
     */
    public void setShownChangelog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt(PREF_SHOWN_CHANGELOG, getCurrentAppVersion(context));
        // commit writes synchronously, so a needToShowChangelog call right after this already sees
        // the new value.
        e.commit();
    }

    /**
     * Upgrades application preferences if necessary. For the non-plus app, preferences stored by versions 34 to 66
     * are fetched and remapped to the per-widget preferences. The stored version is then set to the current one.
     * @param context
     * @param currentVersion
     */
    public void upgradePrefs(Context context, int currentVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();

        // Read before the branch so the current version is stored on every call, whether or not
        // any remapping happens.
        int versionNumber = getCurrentAppVersion(context);

        // Remapping runs only for the non-plus app coming from a stored version between 34 and 66
        // inclusive; the negative sentinels from checkPreviousVersion fall outside this range and
        // skip it.
        if (!Utils.isPlus(context) && currentVersion >= 34 && currentVersion <= 66) {
            LogManager.d(1, TAG, "Upgrading preferences from version " + currentVersion);

            //upgrade preferences
            int widgetUpdateFrequencyInMinutes = 60;

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The old global widget keys supply the location that is copied onto every existing
            // widget; the defaults apply when they were never stored.
            String widgetLocType = prefs.getString("WidgetLocType", "APLOC");
            String widgetLocCode = prefs.getString("WidgetLocCode", "772");

            String widgetUpdateFrequency = prefs.getString("WidgetUpdateFrequency", "widgetUpdate60");
            LogManager.d(3, TAG, "Original update frequency string: " + widgetUpdateFrequency);

            // Maps the old option string to minutes, and an unrecognised string keeps the initial
            // 60. Example: widgetUpdate180 gives 180, while widgetUpdate45 gives 60.
            if ("widgetUpdate15".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 15;
            } else if ("widgetUpdate30".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 30;
            } else if ("widgetUpdate60".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 60;
            } else if ("widgetUpdate180".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 180;
            } else if ("widgetUpdate360".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 360;
            } else if ("widgetUpdate720".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 720;
            } else if ("widgetUpdate1440".equals(widgetUpdateFrequency)) {
                widgetUpdateFrequencyInMinutes = 1440;
            }

            boolean useCurrentLocation = true;
            // Picks the location source. widgetLocationCurrent keeps the old widget keys and turns
            // current location on; widgetLocationApp switches to the app's default LocType and
            // LocCode and turns it off; widgetLocationSelect keeps the widget keys and turns it
            // off. Any other value leaves useCurrentLocation true.
            String widgetLocation = prefs.getString("WidgetLocation", "widgetLocationCurrent");
            if ("widgetLocationCurrent".equals(widgetLocation)) {
                useCurrentLocation = true;
            } else if ("widgetLocationApp".equals(widgetLocation)) {
                useCurrentLocation = false;
                widgetLocType = prefs.getString("LocType", "APLOC");
                widgetLocCode = prefs.getString("LocCode", "772");
            } else if ("widgetLocationSelect".equals(widgetLocation)) {
                useCurrentLocation = false;
            }

            //fetch all current widget ids
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Each array holds the ids of placed widgets for one provider class and may be empty,
            // in which case its loop below writes nothing.
            int[] largeWidgetIds = getLargeWidgetIds(context, widgetManager);
            int[] mediumWidgetIds = getMediumWidgetIds(context, widgetManager);
            int[] smallWidgetIds = getSmallWidgetIds(context, widgetManager);

            LogManager.d(3, TAG, "Number of large widgets: " + largeWidgetIds.length);
            LogManager.d(3, TAG, "Number of medium widgets: " + mediumWidgetIds.length);
            LogManager.d(3, TAG, "Number of small widgets: " + smallWidgetIds.length);

            //update preferences for all widget types (3 = large, 2 = medium, 1 = small)
            String widgetKeyBase = PREF_WIDGET_PREFIX;
            // One global frequency in minutes replaces the old option string. Every widget below
            // gets the same location and current-location flag and differs only in the stored type
            // number.
            e.putInt(PREF_WIDGET_UPDATE_FREQUENCY_IN_MINUTES, widgetUpdateFrequencyInMinutes);

            // Each widget gets all five per-widget keys, the same set that getWidgetPreferences
            // reads and clearWidgetPrefs removes, and is marked configured.
            for (int i = 0; i < largeWidgetIds.length; i++) {
                e.putString(widgetKeyBase + largeWidgetIds[i] + PREF_WIDGET_SUFFIX_LOC_TYPE, widgetLocType);
                e.putString(widgetKeyBase + largeWidgetIds[i] + PREF_WIDGET_SUFFIX_LOC_CODE, widgetLocCode);
                e.putBoolean(widgetKeyBase + largeWidgetIds[i] + PREF_WIDGET_SUFFIX_CONFIGURED, true);
                e.putBoolean(widgetKeyBase + largeWidgetIds[i] + PREF_WIDGET_SUFFIX_USE_CURRENT, useCurrentLocation);
                e.putInt(widgetKeyBase + largeWidgetIds[i] + PREF_WIDGET_SUFFIX_TYPE, 3);
                LogManager.d(3, TAG, "Updated widget prefs: " + largeWidgetIds[i]);
            }
            for (int i = 0; i < mediumWidgetIds.length; i++) {
                e.putString(widgetKeyBase + mediumWidgetIds[i] + PREF_WIDGET_SUFFIX_LOC_TYPE, widgetLocType);
                e.putString(widgetKeyBase + mediumWidgetIds[i] + PREF_WIDGET_SUFFIX_LOC_CODE, widgetLocCode);
                e.putBoolean(widgetKeyBase + mediumWidgetIds[i] + PREF_WIDGET_SUFFIX_CONFIGURED, true);
                e.putBoolean(widgetKeyBase + mediumWidgetIds[i] + PREF_WIDGET_SUFFIX_USE_CURRENT, useCurrentLocation);
                e.putInt(widgetKeyBase + mediumWidgetIds[i] + PREF_WIDGET_SUFFIX_TYPE, 2);
                LogManager.d(3, TAG, "Updated widget prefs: " + mediumWidgetIds[i]);
            }
            for (int i = 0; i < smallWidgetIds.length; i++) {
                e.putString(widgetKeyBase + smallWidgetIds[i] + PREF_WIDGET_SUFFIX_LOC_TYPE, widgetLocType);
                e.putString(widgetKeyBase + smallWidgetIds[i] + PREF_WIDGET_SUFFIX_LOC_CODE, widgetLocCode);
                e.putBoolean(widgetKeyBase + smallWidgetIds[i] + PREF_WIDGET_SUFFIX_CONFIGURED, true);
                e.putBoolean(widgetKeyBase + smallWidgetIds[i] + PREF_WIDGET_SUFFIX_USE_CURRENT, useCurrentLocation);
                e.putInt(widgetKeyBase + smallWidgetIds[i] + PREF_WIDGET_SUFFIX_TYPE, 1);
                LogManager.d(3, TAG, "Updated widget prefs: " + smallWidgetIds[i]);
            }

        }

        // The remapped keys and the new version go out in this single commit, so an exception
        // before it leaves nothing written.
        e.putInt(PREF_VERSION, versionNumber);
        e.commit();
    }

    /**
     * Returns the installed versionCode, or 0 after logging a warning when the package can't be
     * found; the changelog methods and upgradePrefs all rely on it.
     */
    private int getCurrentAppVersion(Context context) {
        int versionNumber = 0;

        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionNumber = pInfo.versionCode;
        } catch (NameNotFoundException e1) {
            LogManager.w(TAG, "Version not found", e1);
        }

        return versionNumber;
    }

    /**
     * The class name is resolved inside the calling context's package, and the widget manager
     * returns the ids currently bound to that provider.
     */
    private int[] getMediumWidgetIds(Context context, AppWidgetManager widgetManager) {
        ComponentName widget = new ComponentName(context, "au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProvider");
        return widgetManager.getAppWidgetIds(widget);
    }

    /**
     * Same lookup as getMediumWidgetIds, for the large provider class; its ids get widget type 3
     * in upgradePrefs.
     */
    private int[] getLargeWidgetIds(Context context, AppWidgetManager widgetManager) {
        ComponentName widgetLarge = new ComponentName(context, "au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge");
        return widgetManager.getAppWidgetIds(widgetLarge);
    }

    /**
     * Same lookup for the small provider class; its ids get widget type 1 in upgradePrefs.
     */
    private int[] getSmallWidgetIds(Context context, AppWidgetManager widgetManager) {
        ComponentName widgetSmall = new ComponentName(context, "au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderSmall");
        return widgetManager.getAppWidgetIds(widgetSmall);
    }

    /**
     * Null locations and null or empty type or code are rejected with IllegalArgumentException
     * before anything is written. The shared-preference keys are committed first and the provider
     * row second, so if the row can't be written only a warning is logged and the
     * shared-preference copy stays changed.
     */
    public void setDefaultLocation(Context context, GarvilorLocation location) {
        if (location == null) {
            throw new IllegalArgumentException("Cannot set null location as default preference");
        }
        if ((location.getType() == null) || (location.getCode() == null)) {
            throw new IllegalArgumentException("Location type and code cannot be null");
        }
        if ((location.getType().length() <= 0) || (location.getCode().length() <= 0)) {
            throw new IllegalArgumentException("Location type and code must not be empty");
        }

        setDefaultLocationPreference(context, location.getType(), location.getCode());

        // Priority 0 is the default slot: an existing priority-0 row is overwritten with this
        // location, otherwise a new row is inserted.
        int count = setLocationPreference(context, location.getType(), location.getCode(), 0);
        if (count > 0) {
            LogManager.d(3,
                                TAG,
                                "Location preference set: " + location.getType() + ", " + location.getCode() + ", 0");
        } else {
            LogManager.w(TAG, "Location not added to preferences", null);
        }
    }

    /**
     * Writes only the shared-preference copy and leaves the priority-0 provider row untouched, so
     * calling it alone can make the two copies of the default disagree.
     */
    public void setDefaultLocationPreference(Context context, String type, String code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString(PREF_DEFAULT_LOC_TYPE, type).putString(PREF_DEFAULT_LOC_CODE, code);
        editor.commit();
    }

    /**
     * Sets widget preferences to reflect widget type and location
     * @param widgetId the Android widget id of the widget
     * @param preferences the widget type, location and current location setting to store
     * @return always true
     */
    public boolean setWidgetPrefs(Context context, int widgetId, WidgetPreferences preferences) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        // Both early exits return true without writing, and the commit result below is not
        // checked, so the return value never reports failure.
        if (editor == null) {
            return true;
        }

        if (preferences == null) {
            return true;
        }

        int widgetType = preferences.getWidgetType();
        String widgetLocType = preferences.getWidgetLocType();
        String widgetLocCode = preferences.getWidgetLocCode();
        boolean useCurrentLocation = preferences.useCurrentLocation();

        // The configured flag, type and current-location flag are written on every call, unlike
        // the location.
        editor.putBoolean(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_CONFIGURED, true);
        editor.putInt(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_TYPE, widgetType);

        //only set location if valid
        if (!TextUtils.isEmpty(widgetLocType) && !TextUtils.isEmpty(widgetLocCode)) {
            // When either part is empty, a location stored earlier for this widget is kept rather
            // than removed, so a widget switched to current location still has its old fixed
            // location.
            editor.putString(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_TYPE, widgetLocType);
            editor.putString(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_CODE, widgetLocCode);
        }

        editor.putBoolean(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_USE_CURRENT, useCurrentLocation);
        editor.commit();

        return true;
    }

    /**
     * Saves the location: add to favourites if the feature is enabled, otherwise set default location.
     * @param context
     * @param location The location to be saved
     * @param isPlus A boolean indicating whether saved locations are enabled
     */
    public void saveLocation(Context context, GarvilorLocation location, boolean isPlus) {
        // With isPlus the location joins the provider list through addLocationToFavourites, which
        // also makes a first favourite the default. Otherwise only the single default is replaced,
        // and an incomplete location throws IllegalArgumentException.
        if (isPlus) {
            LogManager.d(3,
                                TAG,
                                "Saved locations are enabled, saving location in favourites");
            addLocationToFavourites(context, location);
        } else {
            LogManager.d(3,
                                TAG,
                                "Saved locations are not enabled, saving default location");
            setDefaultLocation(context, location);
        }
    }

    /**
     * Stores each provider's code under its priority, so priority 2 with code 5 becomes
     * AdProvider_2 = 5. When two providers share a priority, the later one in the list wins.
     * Elements must be AdProvider or the cast throws ClassCastException.
     */
    public boolean setAdProviders(Context context, ArrayList adProviders) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        if ((editor != null) && (adProviders != null)) {
            for (int i = 0; i < adProviders.size(); i++) {
                int order = ((AdProvider)adProviders.get(i)).getPriority();
                int code = ((AdProvider)adProviders.get(i)).getCode();
                editor.putInt(PREF_AD_PROVIDER + String.valueOf(order),code);
                LogManager.d(3,TAG,"Adding ad provider: " + code + ", priority: " + order);
            }
            LogManager.d(3,TAG,"Added " + adProviders.size() + " ad providers");
            // The AdProviders flag is set only when a non-null list was given, even if that list
            // is empty.
            editor.putInt("AdProviders", 1);
        }

        // A null list still commits an empty edit and returns that commit's result.
        return (editor!= null) ? editor.commit() : false;
    }

    /**
     * Returns the code stored for that priority, or 1 when none is stored.
     */
    public int getAdProvider(Context context, int order) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs!= null) ? prefs.getInt(PREF_AD_PROVIDER + String.valueOf(order), 1) : 1;
    }

    public boolean setWidgetUpdateFrequency(Context context, int lockValueTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        // Zero and negative minutes are rejected without writing and return false.
        if ((editor == null) || (lockValueTime <= 0)) {
            return false;
        }
        editor.putInt(PREF_WIDGET_UPDATE_FREQUENCY_IN_MINUTES, lockValueTime);
        return editor.commit();
    }

    public boolean setWidgetClockApp(Context context, String packageName, String className) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        // Both names are needed to identify the clock app. If either is null or empty nothing is
        // stored, so a pair saved earlier stays in effect.
        if ((editor == null) || (TextUtils.isEmpty(packageName)) || (TextUtils.isEmpty(className))) {
            return false;
        }
        editor.putString(PREF_WIDGET_CLOCK_APP_PACKAGE, packageName);
        editor.putString(PREF_WIDGET_CLOCK_APP_CLASS, className);
        return editor.commit();
    }

    public boolean setWidgetClockFont(Context context, String font) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        if ((editor == null) || (TextUtils.isEmpty(font))) {
            return false;
        }
        editor.putString(PREF_WIDGET_CLOCK_FONT, font);
        return editor.commit();
    }

    /**
     * This flag, not the presence of a stored package and class, decides whether getWidgetClockApp
     * returns them.
     */
    public boolean setWidgetUseDefaultClockApp(Context context, boolean useDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        if (editor == null) {
            return false;
        }
        editor.putBoolean(PREF_WIDGET_CLOCK_APP_USE_DEFAULT, useDefault);
        return editor.commit();
    }

    /**
     * Returns {package, class} only when the use-default flag is false and both names are
     * non-empty, and null otherwise. Example: names stored while the flag was never set gives
     * null, because the flag defaults to true.
     */
    public String[] getWidgetClockApp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useDefaultApp = true;
        String packageName = null;
        String className = null;
        if (prefs != null) {
            packageName = prefs.getString(PREF_WIDGET_CLOCK_APP_PACKAGE, null);
            className = prefs.getString(PREF_WIDGET_CLOCK_APP_CLASS, null);
            useDefaultApp = prefs.getBoolean(PREF_WIDGET_CLOCK_APP_USE_DEFAULT, true);
        }

        String[] result = {"",""};
        if ((TextUtils.isEmpty(packageName)) || (TextUtils.isEmpty(className))) {
            result = null;
        } else {
            result[0] = packageName;
            result[1] = className;
        }

        return useDefaultApp ? null : result;
    }

    /**
     * Defaults to system when no font was stored; getWidgetPreferences reads the same key with the
     * same default.
     */
    public String getWidgetClockFont(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs != null) ? prefs.getString(PREF_WIDGET_CLOCK_FONT, "system") : null;
    }

    /**
     * Overwrites only this widget's two location keys. Unlike setWidgetPrefs it does not check
     * type or code for emptiness, and it leaves the configured, type and current-location keys
     * alone.
     */
    public boolean setWidgetLocation(Context context, int widgetId, GarvilorLocation location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        if ((editor == null) || (location == null)) {
            return false;
        }

        editor.putString(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_TYPE, location.getType());
        editor.putString(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_CODE, location.getCode());

        return editor.commit();
    }

    public boolean setRadarLayersVisibility(Context context, int layerId, boolean visible) {
        LogManager.d(3, TAG, "setRadarLayersVisibility: " + layerId + ", " + visible);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        if (editor != null) {
            String pref = null;
            // Layer ids map as 1 terrain, 2 locations, 3 radar, 4 lightning, 5
            // PREF_RADAR_LAYER_OBF_VISIBLE and 6 current location; any other id leaves pref null.
            switch (layerId) {
                case 1 :
                    pref = PREF_RADAR_LAYER_TERRAIN_VISIBLE;
                    break;
                case 2 :
                    pref = PREF_RADAR_LAYER_LOCATIONS_VISIBLE;
                    break;
                case 3 :
                    pref = PREF_RADAR_LAYER_RADAR_VISIBLE;
                    break;
                case 4 :
                    pref = PREF_RADAR_LAYER_LIGHTNING_VISIBLE;
                    break;
                case 5 :
                    pref = PREF_RADAR_LAYER_OBF_VISIBLE;
                    break;
                case 6 :
                    pref = PREF_RADAR_LAYER_CURRENTLOCATION_VISIBLE;
                    break;
                default :
                    break;
            }

            // With an unknown layer id nothing is committed and false is returned.
            if (!TextUtils.isEmpty(pref)) {
                editor.putBoolean(pref, visible);
                return editor.commit();
            }
        }

        return false;
    }

    public boolean setRadarZoomLevel(Context context, String value) {
        LogManager.d(3, TAG, "setRadarZoomLevel: " + value);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        if(editor != null) {
            // The value is stored as given, including null or empty; clearAllWidgetPrefs carries
            // it over only when it is non-empty.
            editor.putString(PREF_RADAR_ZOOM_LEVEL, value);
            return editor.commit();
        }

        return false;
    }

    /**
     * Clears widget preferences for a given widget id
     * @param widgetId the id of the widget for which to clear preferences
     * @return true on success
     */
    public boolean clearWidgetPrefs(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        if (editor != null) {
            // Removes exactly the five keys that setWidgetPrefs and upgradePrefs write for one
            // widget. Global widget settings such as update frequency and clock font are shared by
            // all widgets and stay.
            editor.remove(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_CONFIGURED);
            editor.remove(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_TYPE);
            editor.remove(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_TYPE);
            editor.remove(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_CODE);
            editor.remove(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_USE_CURRENT);

            return editor.commit();
        }

        return false;
    }

    /**
     * Clears all preferences, then restores the default location, version, changelog, radar, unit, pro login and
     * ad provider preferences that were stored before clearing.
     * @param context
     * @return the result of committing the preferences
     */
    public boolean clearAllWidgetPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();

        if (editor != null) {
            // Snapshots every stored entry before clearing. The casts below expect each key to
            // hold the type this class writes, and a key stored with another type throws
            // ClassCastException.
            Map<String, ?> prevSaved = PreferenceManager.getDefaultSharedPreferences(context).getAll();
            ArrayList<String[]> adProviderPrefs = new ArrayList<String[]>();
            String[] defaultLoc = {"", ""};

            //initialise variables to remember them while clearing
            int versionCode = VERSION_CURRENT;

            int shownChangelog = -1;
            String radarZoomLevel = null;
            Boolean radarLightningOn = null;
            Boolean radarLocationsOn = null;
            Boolean radarRadarOn = null;
            Boolean radarObfOn = null;
            Boolean radarTerrainOn = null;
            Boolean radarCurrentLocationOn = null;

            String tempUnits = null;
            String windUnits = null;
            String rainUnits = null;

            String proLoginUsername = null;
            String proLoginPassword = null;
            int proLoginAuthenticated = -1;
            long proLoginCheck = -1;

            Boolean radarHighRes = null;
            String radarSpeed = null;
            String radarDwell = null;

            if (prevSaved.containsKey(PREF_VERSION)) {
                versionCode = (Integer) prevSaved.get(PREF_VERSION);
            }

            if (prevSaved.containsKey(PREF_DEFAULT_LOC_TYPE)) {
                String type = (String) prevSaved.get(PREF_DEFAULT_LOC_TYPE);
                defaultLoc[0] = type;
            }

            if (prevSaved.containsKey(PREF_DEFAULT_LOC_CODE)) {
                String code = (String) prevSaved.get(PREF_DEFAULT_LOC_CODE);
                defaultLoc[1] = code;
            }

            if(prevSaved.containsKey(PREF_SHOWN_CHANGELOG)) {
                shownChangelog = (Integer) prevSaved.get(PREF_SHOWN_CHANGELOG);
            }

            if (prevSaved.containsKey(PREF_RADAR_ZOOM_LEVEL)) {
                radarZoomLevel = (String) prevSaved.get(PREF_RADAR_ZOOM_LEVEL);
            }

            if (prevSaved.containsKey(PREF_RADAR_LAYER_LIGHTNING_VISIBLE)) {
                radarLightningOn = (Boolean) prevSaved.get(PREF_RADAR_LAYER_LIGHTNING_VISIBLE);
            }

            if (prevSaved.containsKey(PREF_RADAR_LAYER_LOCATIONS_VISIBLE)) {
                radarLocationsOn = (Boolean) prevSaved.get(PREF_RADAR_LAYER_LOCATIONS_VISIBLE);
            }

            if (prevSaved.containsKey(PREF_RADAR_LAYER_TERRAIN_VISIBLE)) {
                radarTerrainOn = (Boolean) prevSaved.get(PREF_RADAR_LAYER_TERRAIN_VISIBLE);
            }

            if (prevSaved.containsKey(PREF_RADAR_LAYER_RADAR_VISIBLE)) {
                radarRadarOn = (Boolean) prevSaved.get(PREF_RADAR_LAYER_RADAR_VISIBLE);
            }

            if (prevSaved.containsKey(PREF_RADAR_LAYER_CURRENTLOCATION_VISIBLE)) {
                radarCurrentLocationOn = (Boolean) prevSaved.get(PREF_RADAR_LAYER_CURRENTLOCATION_VISIBLE);
            }

            if (prevSaved.containsKey(PREF_RADAR_LAYER_OBF_VISIBLE)) {
                radarObfOn = (Boolean) prevSaved.get(PREF_RADAR_LAYER_OBF_VISIBLE);
            }

            if (prevSaved.containsKey(PREF_UNITS_TEMP)) {
                tempUnits = (String) prevSaved.get(PREF_UNITS_TEMP);
            }

            if (prevSaved.containsKey(PREF_UNITS_WIND)) {
                windUnits = (String) prevSaved.get(PREF_UNITS_WIND);
            }

            if (prevSaved.containsKey(PREF_UNITS_RAINFALL)) {
                rainUnits = (String) prevSaved.get(PREF_UNITS_RAINFALL);
            }

            if (prevSaved.containsKey(PREF_PRO_LOGIN_USERNAME)) {
                proLoginUsername = (String) prevSaved.get(PREF_PRO_LOGIN_USERNAME);
            }

            if (prevSaved.containsKey(PREF_PRO_LOGIN_PASSWORD)) {
                proLoginPassword = (String) prevSaved.get(PREF_PRO_LOGIN_PASSWORD);
            }

            if (prevSaved.containsKey(PREF_PRO_LOGIN_AUTHENTICATED)) {
                proLoginAuthenticated = (Integer) prevSaved.get(PREF_PRO_LOGIN_AUTHENTICATED);
            }

            if (prevSaved.containsKey(PREF_PRO_LOGIN_CHECKTIME)) {
                proLoginCheck = (Long) prevSaved.get(PREF_PRO_LOGIN_CHECKTIME);
            }

            if (prevSaved.containsKey(PREF_RADAR_HIGH_RES)) {
                radarHighRes = (Boolean) prevSaved.get(PREF_RADAR_HIGH_RES);
            }

            if (prevSaved.containsKey(PREF_RADAR_SPEED)) {
                radarSpeed = (String) prevSaved.get(PREF_RADAR_SPEED);
            }

            if (prevSaved.containsKey(PREF_RADAR_DWELL)) {
                radarDwell = (String) prevSaved.get(PREF_RADAR_DWELL);
            }

            // Ad-provider entries are found by key prefix, so every priority stored by
            // setAdProviders is kept; values are carried as strings and parsed back below.
            for (Map.Entry<String, ?> entry : prevSaved.entrySet()) {
                String key = entry.getKey();
                if ((!TextUtils.isEmpty(key)) && (key.startsWith(PREF_AD_PROVIDER))) {
                    adProviderPrefs.add(new String[]{key, String.valueOf(prevSaved.get(key))});
                }
            }

            // The editor applies clear() before all puts at commit time whatever the call order,
            // so the puts that follow survive. Keys not put back are lost: every per-widget key,
            // the clock app, font and use-default settings, update frequency and minute, and the
            // AdProviders flag.
            editor.clear();
            // The default location is always written back, as empty strings when none was stored,
            // so afterwards getDefaultLocation returns empty strings rather than null.
            editor.putString(PREF_DEFAULT_LOC_TYPE, defaultLoc[0]).putString(PREF_DEFAULT_LOC_CODE, defaultLoc[1]);
            LogManager.d(3,
                                TAG,
                                "Restored saved preference: " + PREF_DEFAULT_LOC_TYPE + ", " + defaultLoc[0]);
            LogManager.d(3,
                                TAG,
                                "Restored saved preference: " + PREF_DEFAULT_LOC_CODE + ", " + defaultLoc[1]);

            // An absent version comes back as VERSION_CURRENT (-1), which checkPreviousVersion
            // reports as VERSION_NEW whenever it differs from the installed version code, since it
            // is not positive.
            editor.putInt(PREF_VERSION, versionCode);
            LogManager.d(3,
                                TAG,
                                "Restored saved preference: " + PREF_VERSION + ", " + versionCode);

            // An absent changelog marker comes back as -1, which differs from any installed
            // version code, so needToShowChangelog then returns true.
            editor.putInt(PREF_SHOWN_CHANGELOG, shownChangelog);
            LogManager.d(3,
                    TAG,
                    "Restored saved preference: " + PREF_SHOWN_CHANGELOG + ", " + shownChangelog);

            // Boolean objects distinguish an absent key (null, skipped) from a stored false, which
            // is restored.
            if (radarLightningOn != null) {
                editor.putBoolean(PREF_RADAR_LAYER_LIGHTNING_VISIBLE, radarLightningOn);
            }

            if (radarLocationsOn != null) {
                editor.putBoolean(PREF_RADAR_LAYER_LOCATIONS_VISIBLE, radarLocationsOn);
            }

            if (radarRadarOn != null) {
                editor.putBoolean(PREF_RADAR_LAYER_RADAR_VISIBLE, radarRadarOn);
            }

            if (radarObfOn != null) {
                editor.putBoolean(PREF_RADAR_LAYER_OBF_VISIBLE, radarObfOn);
            }

            if (radarTerrainOn != null) {
                editor.putBoolean(PREF_RADAR_LAYER_TERRAIN_VISIBLE, radarTerrainOn);
            }

            if (radarCurrentLocationOn != null) {
                editor.putBoolean(PREF_RADAR_LAYER_CURRENTLOCATION_VISIBLE, radarCurrentLocationOn);
            }

            // Empty strings are treated like absent values and are dropped rather than restored.
            if (!TextUtils.isEmpty(radarZoomLevel)) {
                editor.putString(PREF_RADAR_ZOOM_LEVEL, radarZoomLevel);
            }

            if (!TextUtils.isEmpty(tempUnits)) {
                editor.putString(PREF_UNITS_TEMP, tempUnits);
            }

            if (!TextUtils.isEmpty(windUnits)) {
                editor.putString(PREF_UNITS_WIND, windUnits);
            }

            if (!TextUtils.isEmpty(rainUnits)) {
                editor.putString(PREF_UNITS_RAINFALL, rainUnits);
            }

            if (!TextUtils.isEmpty(proLoginUsername)) {
                editor.putString(PREF_PRO_LOGIN_USERNAME, proLoginUsername);
            }

            if (!TextUtils.isEmpty(proLoginPassword)) {
                editor.putString(PREF_PRO_LOGIN_PASSWORD, proLoginPassword);
            }

            // -1 marks an absent value, so anything at -1 or below is dropped while 0 is restored.
            if (proLoginAuthenticated > -1) {
                editor.putInt(PREF_PRO_LOGIN_AUTHENTICATED, proLoginAuthenticated);
            }

            if (proLoginCheck > -1) {
                editor.putLong(PREF_PRO_LOGIN_CHECKTIME, proLoginCheck);
            }

            if (radarHighRes != null) {
                editor.putBoolean(PREF_RADAR_HIGH_RES, radarHighRes);
            }

            if (!TextUtils.isEmpty(radarSpeed)) {
                editor.putString(PREF_RADAR_SPEED, radarSpeed);
            }

            if (!TextUtils.isEmpty(radarDwell)) {
                editor.putString(PREF_RADAR_DWELL, radarDwell);
            }

            // Each value that parses as an int is restored under its original key, for example
            // AdProvider_2 with 5; values that don't parse are logged and skipped.
            for (int i = 0; i < adProviderPrefs.size(); i++) {
                String[] newEntry = adProviderPrefs.get(i);
                try {
                    editor.putInt(newEntry[0], Integer.parseInt(newEntry[1]));
                    LogManager.d(3,
                                        TAG,
                                        "Restored saved preference: " + newEntry[0] + ", " + newEntry[1]);
                } catch (NumberFormatException e1) {
                    LogManager.d(3,
                                        TAG,
                                        "Could not restore ad provider preference");
                }
            }

            // The clear and all restored keys are committed together, so a failure before this
            // line leaves the old preferences as they were.
            return editor.commit();
        }

        return false;
    }

    /**
     * Builds an object even for a widget that was never configured: type 0, null location code and
     * type, and both flags false. The clock font is a global value and is the same for every
     * widget.
     */
    public WidgetPreferences getWidgetPreferences(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        WidgetPreferences widgetPreferences = null;

        if (prefs != null) {
            int widgetType = prefs.getInt(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_TYPE, 0);
            String widgetLocType = prefs.getString(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_TYPE, null);
            String widgetLocCode = prefs.getString(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_LOC_CODE, null);
            boolean isConfigured = prefs.getBoolean(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_CONFIGURED, false);
            boolean useCurrentLocation = prefs.getBoolean(PREF_WIDGET_PREFIX + widgetId + PREF_WIDGET_SUFFIX_USE_CURRENT, false);
            String font = prefs.getString(PREF_WIDGET_CLOCK_FONT, "system");

            widgetPreferences = new WidgetPreferences(isConfigured, widgetType, widgetLocType, widgetLocCode, useCurrentLocation);
            widgetPreferences.setWidgetClockFontFile(font);
        }

        return widgetPreferences;
    }

    /**
     * -1 means no frequency has been stored; upgradePrefs and setWidgetUpdateFrequency are the
     * writers of this key.
     */
    public int getWidgetUpdateFrequencyInMinutes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs != null) ? prefs.getInt(PREF_WIDGET_UPDATE_FREQUENCY_IN_MINUTES, -1) : -1;
    }

    /**
     * -1 means unset. setWidgetUpdateMinute rejects only negatives, so 0 is a valid stored minute.
     */
    public int getWidgetUpdateMinute(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs != null) ? prefs.getInt(PREF_WIDGET_UPDATE_MINUTE, -1) : -1;
    }

    public boolean setWidgetUpdateMinute(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        if ((editor == null) || (value < 0)) {
            return false;
        }
        editor.putInt(PREF_WIDGET_UPDATE_MINUTE, value);
        return editor.commit();
    }

    /**
     * Stores the status and the current time in milliseconds in one commit, so the check time
     * always matches the latest status write.
     */
    public boolean setProLoginAuthenticated(Context context, int authenticated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();

        if (e != null) {
            long now = System.currentTimeMillis();
            e.putInt(PREF_PRO_LOGIN_AUTHENTICATED, authenticated);
            e.putLong(PREF_PRO_LOGIN_CHECKTIME, now);
            return e.commit();
        }

        return false;
    }

    /**
     * -1 means no status stored; clearAllWidgetPrefs carries over only values above -1.
     */
    public int getProLoginAuthenticated(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs != null) ? prefs.getInt(PREF_PRO_LOGIN_AUTHENTICATED, -1) : -1;
    }

    public long getProLoginCheckTime(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs != null) ? prefs.getLong(PREF_PRO_LOGIN_CHECKTIME, -1L) : -1;
    }

    /**
     * Gets the username and password for pro login
     * @return String array of (username, password)
     */
    public String[] getProLoginDetails(Context context) {
        // Missing values come back as empty strings rather than null.
        String[] loginDetails = {"", ""};

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            loginDetails[0] = prefs.getString(PREF_PRO_LOGIN_USERNAME, "");
            loginDetails[1] = prefs.getString(PREF_PRO_LOGIN_PASSWORD, "");
        }

        return loginDetails;
    }

    /**
     * Stores a location preference with the given priority, updating an existing one or inserting a new one
     * @param context
     * @param type
     * @param code
     * @param order
     * @return the number of preferences updated or inserted
     */
    private int setLocationPreference(Context context, String type, String code, int order) {
        // Tries an update first, matching by priority only, so an existing row at that priority
        // gets its code and type replaced whatever location it held. If no row matched, it inserts
        // and counts 1 when the provider returns a Uri. The count can exceed 1 when several rows
        // share the priority.
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("type", type);
        values.put("priority", order);

        //try to update an existing preference
        count = context.getContentResolver().update(Utils.getLocationPreferenceUri(context), values, "priority=?", new String[]{String.valueOf(order)});

        //otherwise add a new one
        if (count <= 0) {
            if (context.getContentResolver().insert(Utils.getLocationPreferenceUri(context), values) != null) {
                count = 1;
            }
        }

        return count;
    }

    /**
     * Replaces the whole list: every provider row is deleted, then each element is inserted with
     * its own priority. These are separate provider calls, so an exception midway leaves a partial
     * list. Elements must be LocationPreference or the cast throws.
     */
    public void setLocationPreferences(Context context, ArrayList preferences) {
        clearLocationPreferences(context);

        ContentValues values = new ContentValues();
        for (Iterator it = preferences.iterator(); it.hasNext();) {
            LocationPreference preference = (LocationPreference) it.next();
            // Cleared on each pass so no column from the previous element carries over.
            values.clear();
            values.put("code", preference.getCode());
            values.put("type", preference.getType());
            values.put("priority", preference.getPriority());

            LogManager.d(3,
                                TAG,
                                "Adding location preference: " + preference.getType() + ", " + preference.getCode()
                                + ", " + preference.getPriority());

            context.getContentResolver().insert(Utils.getLocationPreferenceUri(context), values);
        }
    }

    /**
     * Returns LocationPreference objects in ascending priority, so the default at priority 0 comes
     * first; a null cursor yields an empty list.
     */
    public ArrayList getLocationPreferences(Context context) {
        Cursor c = context.getContentResolver().query(Utils.getLocationPreferenceUri(context), new String[]{
                        "type", "code",
                        "priority"}, null, null, "priority ASC");

        ArrayList list = new ArrayList();
        while (c != null && c.moveToNext()) {
            LocationPreference loc = new LocationPreference();
            loc.setType(c.getString(c.getColumnIndex("type")));
            loc.setCode(c.getString(c.getColumnIndex("code")));
            loc.setPriority(c.getInt(c.getColumnIndex("priority")));
            list.add(loc);
        }
        if (c != null) {
            c.close();
        }

        return list;
    }

    /**
     * Looks up an exact priority, with the number concatenated into the selection. Only the first
     * matching row is read, and null is returned when none matches.
     */
    public LocationPreference getLocationPreference(Context context, int priority) {
        LocationPreference loc = null;
        Cursor c = context.getContentResolver().query(Utils.getLocationPreferenceUri(context), new String[]{
                        "type", "code",
                        "priority"}, "priority=" + priority,
                        null, null);

        if (c != null && c.moveToFirst()) {
            loc = new LocationPreference();
            loc.setType(c.getString(c.getColumnIndex("type")));
            loc.setCode(c.getString(c.getColumnIndex("code")));
            loc.setPriority(c.getInt(c.getColumnIndex("priority")));
        }

        if (c != null) {
            c.close();
        }

        return loc;
    }

    /**
     * Sorting by descending priority puts the row with the largest priority number first; that
     * number is the slot a new favourite goes after.
     */
    private LocationPreference getLowestLocationPreference(Context context) {
        LocationPreference loc = null;
        Cursor c = context.getContentResolver().query(Utils.getLocationPreferenceUri(context), new String[]{
                        "type", "code",
                        "priority"}, null, null, "priority DESC");
        if (c != null && c.moveToFirst()) {
            loc = new LocationPreference();
            loc.setType(c.getString(c.getColumnIndex("type")));
            loc.setCode(c.getString(c.getColumnIndex("code")));
            loc.setPriority(c.getInt(c.getColumnIndex("priority")));
        }
        if (c != null) {
            c.close();
        }

        LogManager.d(3,
                            TAG,
                            "Lowest location Preference: " + loc.getType() + ", " + loc.getCode()
                            + ", " + loc.getPriority());

        return loc;
    }

    /**
     * Adds a location to favourites
     * @param context
     * @param location
     * @return true on success
     */
    public boolean addLocationToFavourites(Context context, GarvilorLocation location) {
        boolean success = false;
        // Duplicates are detected by exact type and code, so re-adding an existing favourite
        // writes nothing and returns false.
        if (!isLocationInFavourites(context, location)) {
            // decide whether to set as default
            int order = 0;

            try {
                // A new favourite goes one past the largest priority in use, so with rows at 0, 1
                // and 2 it gets 3. When no row exists the lookup fails, and the catch falls back
                // to 0.
                order = getLowestLocationPreference(context).getPriority() + 1;
            } catch (Exception e) {
                LogManager.d(3, TAG, "Could not fetch any location preferences");
                order = 0;
            }

            if (location != null && location.getCode() != null && location.getType() != null) {
                int count = setLocationPreference(context, location.getType(), location.getCode(), order);
                if (count > 0) {
                    LogManager.d(3,
                                        TAG,
                                        "Location preference set: " + location.getType() + ", " + location.getCode()
                                        + ", " + order);
                    success = true;
                    // A first favourite at priority 0 also becomes the default. setDefaultLocation
                    // writes the shared-preference keys and then updates the row just inserted at
                    // priority 0, so no second row is added.
                    if (order == 0) {
                        setDefaultLocation(context, location);
                    }
                } else {
                    LogManager.w(TAG, "Location not added to preferences", null);
                }
            }
        }else{
            LogManager.d(3, TAG, "Location " + location.getName()
                                + " is already in favourites");
        }

        return success;
    }

    /*
     * Stores the location as the most recently used location
     */
    public boolean saveRecentLocation(Context context, GarvilorLocation location) {
        boolean success = false;

        // Incomplete locations are ignored and return false. A complete one is stamped with the
        // current time in milliseconds and passed to CacheProvider, whose returned row count
        // decides success.
        if (location != null && location.getCode() != null && location.getType() != null) {
            // Add to most recently used
            RecentLocation recent = new RecentLocation(location.getType(), location.getCode(), false);
            recent.setTime(System.currentTimeMillis());

            int count = CacheProvider.getInstance().updateRecentLocation(context, recent);
            if (count > 0) {
                LogManager.d(3,
                                    TAG,
                                    "Updated recently used location: " + location.getType() + ", " + location.getCode());
                success = true;
            } else {
                LogManager.w(TAG, "Recent location not updated");
            }

        }

        return success;
    }

    /**
     * Checks whether a given location has been added to favourites
     * @param context
     * @param location
     * @return true if location is in favourites
     */
    private boolean isLocationInFavourites(Context context, GarvilorLocation location) {
        boolean result = false;

        // Type and code are passed as bound arguments to match exactly; any matching row gives
        // true, and a null cursor gives false.
        Cursor c = context.getContentResolver().query(Utils.getLocationPreferenceUri(context), new String[]{
                        "priority"},
                        "type=? AND code=?",
                        new String[]{location.getType(), location.getCode()},
                        null);
        if (c != null) {
            if (c.moveToFirst()) {
                c.close();
                result = true;
            } else {
                c.close();
            }
        }

        return result;
    }

    /**
     * Clears the default location preference
     * @param context
     */
    private void clearDefaultLocationPreference(Context context) {
        // Removes only the priority-0 row and leaves the default's shared-preference keys and the
        // other favourites unchanged.
        context.getContentResolver().delete(Utils.getLocationPreferenceUri(context), "priority=?", new String[]{"0"});
    }

    /**
     * Clears all location preferences
     * @param context
     */
    private void clearLocationPreferences(Context context) {
        // Deletes every row; setLocationPreferences calls this before inserting the new list.
        context.getContentResolver().delete(Utils.getLocationPreferenceUri(context), null, null);
    }

    /**
     * Reads the shared-preference copy of the default, not the provider row. Each element is null
     * when never stored and an empty string after clearAllWidgetPrefs ran with none stored.
     */
    public String[] getDefaultLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultLocType = prefs.getString(PREF_DEFAULT_LOC_TYPE, null);
        String defaultLocCode = prefs.getString(PREF_DEFAULT_LOC_CODE, null);
        return new String[]{defaultLocType, defaultLocCode};
    }

    public String[] getLocation(Context context, int position) {
        String[] location = {"", ""};
        // position is matched as a priority, not as an index into the sorted list, so a gap in
        // priorities returns {"", ""} for that position.
        LocationPreference locationPref = getLocationPreference(context, position);

        if (locationPref != null) {
            location[0] = locationPref.getType();
            location[1] = locationPref.getCode();
        }

        return location;
    }

    public int getLocationListCount(Context context) {
        int location = 0;

        // Counts every provider row; the sort order doesn't affect the count, and a null cursor
        // gives 0.
        Cursor c = context.getContentResolver().query(Utils.getLocationPreferenceUri(context), new String[]{
                        "type", "code",
                        "priority"}, null, null, "priority ASC");

        if (c != null) {
            location = c.getCount();
            c.close();
        }

        return location;
    }
}
