package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the default preferences. This class only reads them.
 */
public class MiscPreferences {
    private static final String KEY_POLLEN_BRANDING = "ShowPollenDataBranding";

    /** Whether the About page credits the Melbourne pollen data; shown unless switched off. */
    public static boolean showPollenDataBranding(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_POLLEN_BRANDING, true);
    }
}
