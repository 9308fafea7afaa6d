/*
 * Keeps the account, device id and subscription state in the private preferences file named by
 * AppPreferences.ACCOUNT_STORE, not the default preferences. Values are plain ints, booleans and
 * strings, with the user object stored as Gson JSON; each setter writes one key with apply, except
 * resetStatus, which writes three keys in one edit. The last two methods read nothing here and
 * delegate to UnitPreferences, converting its values for widget code.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.UUID;

import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;
import utils.AppPreferences;
import util.TemperatureFormatter;

/**
 * The signed-in user and the subscription state. The user record, password and device id are
 * the ones settings.SettingsPrefs keeps (same store, same keys), so a login made on the login
 * screen shows on the subscriptions page.
 */
public class UserPreferences {
    /**
     * Package-private, so other classes in this package can use the same keys on this store.
     */
    static final String KEY_USER = "User";
    static final String KEY_PASSWORD = "Password";
    static final String KEY_DEVICE_ID = "DeviceId";
    private static final String KEY_PRO_STATUS_UPDATED_BY_USER = "ProUserStatusUpdatedByUser";
    private static final String KEY_SHOW_LOGIN_VIEW = "ShowLoginView";
    private static final String KEY_SHOW_AD_FREE_BUY_VIEW = "ShowAdFreeBuyView";
    private static final String KEY_SHOW_PRO_BUY_VIEW = "ShowProBuyView";
    private static final String KEY_AD_FREE_STATUS = "SubscriptionAdFreeStatus";
    private static final String KEY_AD_FREE_USER = "SubscriptionAdFreeUser";
    private static final String KEY_PRO_STATUS = "SubscriptionProStatus";
    private static final String KEY_MREC_TEMP = "MrecAdUnitTempForecastScreen";
    private static final String KEY_MREC_RAIN = "MrecAdUnitRainForecastScreen";
    private static final String KEY_LAUNCH_RADAR = "LaunchRadarScreen";
    private static final String KEY_SETTINGS_SENT = "SettingsSent";
    private static final String KEY_SHORTCUTS_CLICKED = "ShortcutsClicked";

    /** Subscription states: 0 = none yet, 1 = active, 2 = lapsed; for Pro 3 = active. */
    private static final int STATUS_DEFAULT = 0;
    /**
     * Ad-free uses 1 and 2 and Pro only 3, so a status int is read against the setters of its own
     * kind; STATUS_DEFAULT 0 is shared by both.
     */
    private static final int AD_FREE_ACTIVE = 1;
    private static final int AD_FREE_INACTIVE = 2;
    private static final int PRO_ACTIVE = 3;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppPreferences.ACCOUNT_STORE, Context.MODE_PRIVATE);
    }

    public static User getUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        // Null when no user record is stored, e.g. before any setUser call or after
        // setUser(context, null).
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null user removes the key rather than storing the JSON text of null, so getUser
        // returns null afterwards.
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(user));
        }
        editor.apply();
    }

    public static void setPassword(Context context, String password) {
        prefs(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    /** Back to no Pro subscription and the login and buy panels shown, as after a logout. */
    public static void resetStatus(Context context) {
        // One editor so the three values change together; the user record, password and ad-free
        // values are left as they are.
        prefs(context).edit()
                .putInt(KEY_PRO_STATUS, STATUS_DEFAULT)
                .putBoolean(KEY_SHOW_LOGIN_VIEW, true)
                .putBoolean(KEY_SHOW_PRO_BUY_VIEW, true)
                .apply();
    }

    /** An id made for this installation the first time it is asked for. */
    public static synchronized String getDeviceId(Context context) {
        // synchronized makes the check and the store one step within the process: without it two
        // threads could both see null and hand out different ids. apply updates the in-memory
        // values at once, so the next call reads the stored id even before it reaches disk.
        String id = prefs(context).getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static void setProUserStatusUpdatedByUser(Context context, boolean updated) {
        prefs(context).edit().putBoolean(KEY_PRO_STATUS_UPDATED_BY_USER, updated).apply();
    }

    public static boolean getShowLoginView(Context context) {
        // The three panel flags read false until something stores them; resetStatus sets the login
        // and Pro panels to true, while the ad-free panel is not part of it.
        return prefs(context).getBoolean(KEY_SHOW_LOGIN_VIEW, false);
    }

    public static void setShowLoginView(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_LOGIN_VIEW, show).apply();
    }

    public static boolean getShowAdFreeBuyView(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_AD_FREE_BUY_VIEW, false);
    }

    public static void setShowAdFreeBuyView(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_AD_FREE_BUY_VIEW, show).apply();
    }

    public static boolean getShowProBuyView(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_PRO_BUY_VIEW, false);
    }

    public static void setShowProBuyView(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_PRO_BUY_VIEW, show).apply();
    }

    public static int getSubscriptionAdFreeStatus(Context context) {
        // 0 when never set, 1 after setSubscriptionAdFreeActive, 2 after
        // setSubscriptionAdFreeInActive.
        return prefs(context).getInt(KEY_AD_FREE_STATUS, STATUS_DEFAULT);
    }

    public static void setSubscriptionAdFreeDefault(Context context) {
        prefs(context).edit().putInt(KEY_AD_FREE_STATUS, STATUS_DEFAULT).apply();
    }

    public static void setSubscriptionAdFreeActive(Context context) {
        prefs(context).edit().putInt(KEY_AD_FREE_STATUS, AD_FREE_ACTIVE).apply();
    }

    public static void setSubscriptionAdFreeInActive(Context context) {
        prefs(context).edit().putInt(KEY_AD_FREE_STATUS, AD_FREE_INACTIVE).apply();
    }

    public static boolean getSubscriptionAdFreeUser(Context context) {
        // A separate boolean from the ad-free status int; the two are stored and read
        // independently.
        return prefs(context).getBoolean(KEY_AD_FREE_USER, false);
    }

    public static void setSubscriptionAdFreeUser(Context context, boolean adFreeUser) {
        prefs(context).edit().putBoolean(KEY_AD_FREE_USER, adFreeUser).apply();
    }

    public static int getSubscriptionProStatus(Context context) {
        // 0 when never set or after resetStatus or setSubscriptionProDefault, 3 after
        // setSubscriptionProActive.
        return prefs(context).getInt(KEY_PRO_STATUS, STATUS_DEFAULT);
    }

    public static void setSubscriptionProDefault(Context context) {
        prefs(context).edit().putInt(KEY_PRO_STATUS, STATUS_DEFAULT).apply();
    }

    public static void setSubscriptionProActive(Context context) {
        prefs(context).edit().putInt(KEY_PRO_STATUS, PRO_ACTIVE).apply();
    }

    public static String getMrecAdUnitTempForecastScreen(Context context) {
        // These defaults are the ad unit names returned when the store holds no value under the
        // key.
        return prefs(context).getString(KEY_MREC_TEMP, "calendar_temperature_mrec");
    }

    public static String getMrecAdUnitRainForecastScreen(Context context) {
        return prefs(context).getString(KEY_MREC_RAIN, "calendar_rainfall_mrec");
    }

    public static void setLaunchRadarScreen(Context context, boolean launch) {
        prefs(context).edit().putBoolean(KEY_LAUNCH_RADAR, launch).apply();
    }

    /** Whether the unit settings have been sent to the server since they last changed. */
    public static void settingsSent(Context context, boolean sent) {
        prefs(context).edit().putBoolean(KEY_SETTINGS_SENT, sent).apply();
    }

    public static void setShortcutsClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(KEY_SHORTCUTS_CLICKED, clicked).apply();
    }

    /** The temperature unit chosen in the settings, for the newer widgets. */
    public static TemperatureFormatter.TemperatureUnit getTemperatureUnit(Context context) {
        // Maps between two enum types: FAHRENHEIT only when UnitPreferences resolves the stored
        // unit to FAHRENHEIT, and every other case, including an unset unit, gives CELSIUS.
        return UnitPreferences.temperatureUnits(context) == au.com.garvilor.android.weatherzonefreeapp.utils.Units.TemperatureUnits.FAHRENHEIT
                ? TemperatureFormatter.TemperatureUnit.FAHRENHEIT : TemperatureFormatter.TemperatureUnit.CELSIUS;
    }

    /** The options sent with a widget's weather request: the day rollover. */
    public static String getWeatherOptions(Context context) {
        // Reads the default preferences through UnitPreferences, not this class's store; with
        // nothing chosen it returns the first rollover value.
        return UnitPreferences.getRollover(context);
    }
}
