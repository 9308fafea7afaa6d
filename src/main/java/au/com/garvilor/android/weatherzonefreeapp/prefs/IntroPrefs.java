/*
 * Holds the intro's first-run flag in the default preferences; it reads true until
 * setFirstRun(context, false) is stored, so a fresh install sees the intro.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class IntroPrefs {
    private static final String KEY_FIRST_RUN = "IntroFirstRun";

    public static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }
}
