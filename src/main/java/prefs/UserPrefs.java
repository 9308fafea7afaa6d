package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class UserPrefs {
    private static final String KEY_LIVE_BLOG = "LiveBlogSetting";

    /** The live blog choice (the label of the chosen radio button), or null before one is made. */
    public static String getLiveBlogSetting(Context context) {
        // Null rather than a default label, so callers can tell that no choice has been made yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LIVE_BLOG, null);
    }

    public static void setLiveBlogSetting(Context context, String setting) {
        // apply() writes to disk in the background, and a read right after it in this process
        // already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LIVE_BLOG, setting).apply();
    }
}
