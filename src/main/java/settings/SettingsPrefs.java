package settings;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;
import utils.AppPreferences;

/**
 * The account as the login and registration screens keep it. The user record, password and
 * device id are those of {@link UserPreferences}, so the other screens see the same login.
 */
public class SettingsPrefs {
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_LOGIN_EMAIL = "LoginEmail";
    private static final String KEY_LOGIN_COMPLETED = "LoginCompleted";
    private static final String KEY_LOGGED_IN = "LoggedIn";
    private static final String KEY_FIRST_NAME = "FirstName";
    private static final String KEY_LAST_NAME = "LastName";
    private static final String KEY_REGISTRATION_COMPLETE = "RegistrationComplete";
    private static final String KEY_GCM_TOKEN = "GcmToken";

    /**
     * Every key of this class lives in the account store that AppPreferences also writes, so new
     * key names must not clash with ProUser or Registered.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppPreferences.ACCOUNT_STORE, Context.MODE_PRIVATE);
    }

    public static String getEmail(Context context) {
        return prefs(context).getString(KEY_EMAIL, null);
    }

    public static void setEmail(Context context, String email) {
        prefs(context).edit().putString(KEY_EMAIL, email).apply();
    }

    public static User getUser(Context context) {
        // The user record is read from UserPreferences, not from this store, so other screens see
        // the same login.
        return UserPreferences.getUser(context);
    }

    public static void setUser(Context context, User user) {
        UserPreferences.setUser(context, user);
    }

    /**
     * Makes sure the account has its device id before anything is sent, and the device's own
     * (ghost) account until someone logs in: details typed on the login form then stay with it
     * rather than counting as a login.
     */
    public static void initAccount(Context context) {
        // The returned id is dropped, and the call is made only for the device id it makes sure is
        // stored before anything is sent.
        UserPreferences.getDeviceId(context);
        // The ghost user is stored only when there is no user, so a signed-in user is never
        // replaced by it.
        if (getUser(context) == null) {
            User device = new User();
            device.setGhost(true);
            setUser(context, device);
        }
    }

    /** Takes the e-mail address from the stored user when none was entered on this device. */
    public static void refreshAccount(Context context) {
        User user = getUser(context);
        // An address already entered on this device wins, and the username is copied only while no
        // e-mail is stored.
        if (user != null && user.getUsername() != null && getEmail(context) == null) {
            setEmail(context, user.getUsername());
        }
    }

    public static void setPassword(Context context, String password) {
        // The password goes to UserPreferences, like the user record.
        UserPreferences.setPassword(context, password);
    }

    /** Forgets the signed-in account; the device id stays. */
    public static void clearAccount(Context context) {
        // The user record is held by UserPreferences, so it is cleared there separately. The push
        // token and device id are not among the removed keys and stay.
        UserPreferences.setUser(context, null);
        prefs(context).edit()
                .remove(KEY_EMAIL).remove(KEY_PASSWORD).remove(KEY_LOGIN_EMAIL)
                .remove(KEY_LOGIN_COMPLETED).remove(KEY_LOGGED_IN)
                .remove(KEY_FIRST_NAME).remove(KEY_LAST_NAME).remove(KEY_REGISTRATION_COMPLETE)
                .apply();
    }

    public static void setLoginEmail(Context context, String email) {
        prefs(context).edit().putString(KEY_LOGIN_EMAIL, email).apply();
    }

    public static void setLoginCompleted(Context context, Boolean completed) {
        // Null counts as false.
        prefs(context).edit().putBoolean(KEY_LOGIN_COMPLETED, Boolean.TRUE.equals(completed)).apply();
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static void setFirstName(Context context, String firstName) {
        prefs(context).edit().putString(KEY_FIRST_NAME, firstName).apply();
    }

    public static void setLastName(Context context, String lastName) {
        prefs(context).edit().putString(KEY_LAST_NAME, lastName).apply();
    }

    public static void setRegistrationComplete(Context context, boolean complete) {
        prefs(context).edit().putBoolean(KEY_REGISTRATION_COMPLETE, complete).apply();
    }

    public static String getDeviceId(Context context) {
        // The id comes from UserPreferences, the same one initAccount makes sure exists.
        return UserPreferences.getDeviceId(context);
    }

    /** The push token of this device, or null while it has none. */
    public static String getGcmToken(Context context) {
        return prefs(context).getString(KEY_GCM_TOKEN, null);
    }
}
