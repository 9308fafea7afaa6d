package au.com.garvilor.android.weatherzonelib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Contains application-wide constants for default values, formatting strings
 * and others. Functions to interact with SharedPreferences are also here.
 *
 */
public class Preferences {

    /** global debug value */
    public static final boolean DEBUG_MODE = false;
    /** the current level of logs to display */
    public static final int DEBUG_LEVEL = 1;

    /** Preference keys for latest location fetched */
    public static final String PREF_LOC_TYPE = "LocType";
    public static final String PREF_LOC_CODE = "LocCode";
    /** stored widget-clock preferences and their default values */
    public static final String PREF_WIDGET_CONFIGURED = "WidgetConfigured";
    public static final String PREF_WIDGET_LOCATION = "WidgetLocation";
    public static final String PREF_WIDGET_PRESENT = "WidgetPresent";
    /** the name of the widget-clock preference that holds the location data */
    public static final String PREF_WIDGET_LOC_TYPE = "WidgetLocType";
    public static final String PREF_WIDGET_LOC_CODE = "WidgetLocCode";
    public static final String PREF_WIDGET_UPDATE_FREQUENCY = "WidgetUpdateFrequency";
    /** the name of the preference that defines which font to use for the clock face */
    public static final String PREF_WIDGET_CLOCK_FONT = "WidgetClockFont";
    // always "system" if unspecified
    public static final String PREF_WIDGET_CLOCK_FONT_DEFAULT = "system";
    // the name of the preference that defines which app to start when the clock face is tapped
    public static final String PREF_WIDGET_CLOCK_APP = "WidgetClockApp";
    // always "system" if unspecified
    public static final String PREF_WIDGET_CLOCK_APP_DEFAULT = "system";
    public static final String PREF_WIDGET_CLOCK_APP_PACKAGE = "WidgetClockAppPackage";
    public static final String PREF_WIDGET_CLOCK_APP_CLASS = "WidgetClockAppClass";
    /** special string to indicate to the settings screen that you want the location selection
     * screen to come up before doing anything else */
    public static final String SAVED_LOCATION = "loc";

    // Name of the old shared preference file, and of the preference that keeps track of the Garvilor version
    public static final String PREF_FILENAME = "GarvilorPrefs";
    public static final String PREF_VERSION = "GarvilorVersion";

    /** preference codes for upgrading  */
    public static final int VERSION_CURRENT = 0;
    public static final int VERSION_UPGRADE = 1;
    public static final int VERSION_NEW = 2;

    public static final String SQLDATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /** Used to format the displayed day, 'Sunday', 'Monday' and so on */
    public static final String DAY_FORMAT = "EEEE";
    /** Used to format displayed day, 'Sun', 'Mon' and so on */
    public static final String SHORT_DAY_FORMAT = "EEE";
    /** Date format used for widget. */
    public static final String WIDGET_DATE_FORMAT = "EEEE, d MMMM yyyy";
    /** Time format used for widget. Generates strings like "02:19" or "2:19"  */
    public static final String WIDGET_TIME_24_FORMAT = "HH:mm";
    public static final String WIDGET_TIME_FORMAT = "h:mm";

    public static final int HTTP_PORT = 80;
    public static final int MAX_TOTAL_CONNECTIONS = 20;
    public static final int CONNECTION_TIMEOUT = 15000;       // 15 seconds
    public static final int SOCKET_TIMEOUT = 15000;           // 15 seconds

    /** How many days to show rainfall chart. */
    public static final int SHOW_RAINFALL_DAYS = 8;

    /** How many days to show district forecast. */
    public static final int SHOW_DISTRICT_FORECAST_DAYS = 2;

    /** How many hours until district forecast is rolled over.
     */
    public static final int ROLLOVER_HOURS = 18;

    /** How many recently searched locations */
    public static final int MAX_RECENTLY_SEARCHED = 5;

    /** how many days of forecasts to fetch */
    public static final int MAX_FORECAST_DAYS = 8;

    /** minimum number of seconds between location updates.
     */
    public static final long MIN_SECONDS_BETWEEN_UPDATES = 1;

    /** how many days to keep records of forecasts and observations */
    public static final int OLD_RECORDS_CUTOFF_DAYS = 28;

    /** default icon string */
    public static final String DEFAULT_ICON_STRING = "sunny";

    /**
     * function to get the current location type
     */
    public static String getLocType(Context context){
        // Reads the default SharedPreferences, the same store that upgradePreferences migrates
        // into. Returns null when no location type has been saved.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String currentTempUnit = pref.getString(PREF_LOC_TYPE, null);
        return currentTempUnit;
    }

    /**
     * function to get the current location code
     */
    public static String getLocCode(Context context) {
        // Returns null when no location code has been saved; clearLocPrefs removes this key
        // together with the location type.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String currentWindUnit = pref.getString(PREF_LOC_CODE, null);
        return currentWindUnit;
    }

    /**
     * function to get the widget's current location type
     */
    public static String getWidgetLocType(Context context){
        // The widget keeps its own location keys, separate from the app's, so the two can point at
        // different places. Null if unset.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String currentTempUnit = pref.getString(PREF_WIDGET_LOC_TYPE, null);
        return currentTempUnit;
    }

    /**
     * function to get widget's current location code
     */
    public static String getWidgetLocCode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String currentWindUnit = pref.getString(PREF_WIDGET_LOC_CODE, null);
        return currentWindUnit;
    }

    /**
     * function to get human-readable current widget location
     */
    public static String getWidgetLocation(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String currentWindUnit = pref.getString(PREF_WIDGET_LOCATION, null);
        return currentWindUnit;
    }

    /**
     * function to get widget's current update frequency
     */
    public static String getWidgetUpdateFrequency(Context context) {
        // Stored as a String, not an int; null when the widget has never been configured.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String widgetUpdateFrequency = pref.getString(PREF_WIDGET_UPDATE_FREQUENCY, null);
        return widgetUpdateFrequency;
    }

    /**
     * function to get widget's current clock font
     */
    public static String getWidgetClockFont(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to "system" when unset, so callers never receive null here.
        String widgetClockFont = pref.getString(PREF_WIDGET_CLOCK_FONT, PREF_WIDGET_CLOCK_FONT_DEFAULT);
        return widgetClockFont;
    }

    /**
     * function to get widget's current app for tapping the clock
     */
    public static String getWidgetClockApp(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to "system" when unset; the package and class keys below are only read
        // alongside a non-default app.
        String widgetClockApp = pref.getString(PREF_WIDGET_CLOCK_APP, PREF_WIDGET_CLOCK_APP_DEFAULT);
        return widgetClockApp;
    }

    /**
     * function to get the package name of the widget's current app for tapping the clock
     */
    public static String getWidgetClockAppPackage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Empty string rather than null when unset, so callers can concatenate or compare without
        // a null check.
        String widgetClockAppPackage = pref.getString(PREF_WIDGET_CLOCK_APP_PACKAGE, "");
        return widgetClockAppPackage;
    }

    /**
     * function to get the class name of the widget's current app for tapping the clock
     */
    public static String getWidgetClockAppClass(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String widgetClockAppClass = pref.getString(PREF_WIDGET_CLOCK_APP_CLASS, "");
        return widgetClockAppClass;
    }

    /***
     * function to clear the location preferences
     */
    public static void clearLocPrefs(Context context) {
        // Both keys are removed in one commit, so a reader never sees a type without its code or
        // the reverse.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(PREF_LOC_TYPE);
        editor.remove(PREF_LOC_CODE);
        editor.commit();
    }

    /**
     * Checks the version of Garvilor that's been run before,
     * and whether this is an upgrade or a new installation
     * @param context
     * @return VERSION_CURRENT, VERSION_UPGRADE, or VERSION_NEW
     */
    public static int checkPreviousVersion(Context context) {
        // Returns VERSION_NEW when the key is absent, when the stored code is 0 or negative and
        // differs from the running one, or when the package lookup fails.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // if there is no preferences known, then this is the first time the app ran.
        if (pref.contains(PREF_VERSION)) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int currentVersion = packageInfo.versionCode;
                // The default of 0 is never used, since contains() was checked above; a stored 0
                // still counts as new rather than an upgrade.
                int previousVersion = pref.getInt(PREF_VERSION, 0);

                if (previousVersion == currentVersion) {
                    return VERSION_CURRENT;
                } else {
                    // Example: stored 5 with running 7 gives VERSION_UPGRADE; stored 0 with
                    // running 7 gives VERSION_NEW. A stored value higher than the running one also
                    // counts as an upgrade.
                    if (previousVersion > 0) {
                        return VERSION_UPGRADE;
                    } else {
                        return VERSION_NEW;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // just fall through -- this should never occur, we're always in the context of the package currently running
                e.printStackTrace();
            }
        }

        // Reached on first run and when the package lookup throws.
        return VERSION_NEW;

    }

    /**
     * Records the running versionCode so the next checkPreviousVersion returns VERSION_CURRENT.
     * Nothing is written if the package lookup fails.
     */
    public static void setVersionPref(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int curr = packageInfo.versionCode;
            editor.putInt(PREF_VERSION, curr);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // just fall through -- this should never occur, we're always in the context of the package currently running
            e.printStackTrace();
        }
    }

    /** If the old preference file holds a version, migrates its values into the
     * default SharedPreferences and clears the old file.
     */
    public static void upgradePreferences(Context context){

        // Only the old file is checked for a version; once it is cleared below, later calls do
        // nothing, so running this on every start is harmless.
        SharedPreferences oldPrefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (oldPrefs.contains(PREF_VERSION)){
            // we're coming from an old version of the software
            SharedPreferences.Editor newPrefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            SharedPreferences.Editor oldPrefsEditor = oldPrefs.edit();
            // This wipes the existing preferences, then reloads it with preferences from the old system,
            // then deletes the old system.
            // Also carries over the version number.
            newPrefsEditor.clear()
                    .putString(PREF_LOC_TYPE, oldPrefs.getString(PREF_LOC_TYPE, null))
                    .putString(PREF_LOC_CODE, oldPrefs.getString(PREF_LOC_CODE, null))
                    .putString(PREF_WIDGET_UPDATE_FREQUENCY, oldPrefs.getString(PREF_WIDGET_UPDATE_FREQUENCY, null))
                    .putString(PREF_WIDGET_LOC_TYPE, oldPrefs.getString(PREF_WIDGET_LOC_TYPE, null))
                    .putString(PREF_WIDGET_LOC_CODE, oldPrefs.getString(PREF_WIDGET_LOC_CODE, null))
                    .putString(PREF_WIDGET_LOCATION, oldPrefs.getString(PREF_WIDGET_LOCATION, null))
                    .putInt(PREF_VERSION, oldPrefs.getInt(PREF_VERSION, 0))
                    .commit();

            // The old file is cleared only after the new values were committed, so a failure in
            // between leaves the old data to migrate again.
            oldPrefsEditor.clear().commit();
        }
    }

    /**
     * Each widget's presence flag is keyed by the prefix plus its id, e.g. widget 12 uses
     * "WidgetPresent12".
     */
    public static void deleteWidget(Context context, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.remove(PREF_WIDGET_PRESENT + String.valueOf(widgetId));
                editor.commit();
            }
        }
    }

}
