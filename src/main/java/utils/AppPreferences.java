package utils;

import android.content.Context;

/** Account flags set by the login and registration screens, kept with the user record. */
public class AppPreferences {
    /** The store of the signed-in account, shared with settings.SettingsPrefs and prefs.UserPreferences. */
    public static final String ACCOUNT_STORE = "account";
    /**
     * These keys share the account store with SettingsPrefs, so they must differ from its keys.
     * SettingsPrefs.clearAccount doesn't remove them.
     */
    static final String KEY_PRO_USER = "ProUser";
    static final String KEY_REGISTERED = "Registered";

    public static void setProUser(Context context, boolean proUser) {
        context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE).edit().putBoolean(KEY_PRO_USER, proUser).apply();
    }

    public static void setRegistered(Context context, boolean registered) {
        context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE).edit().putBoolean(KEY_REGISTERED, registered).apply();
    }
}
