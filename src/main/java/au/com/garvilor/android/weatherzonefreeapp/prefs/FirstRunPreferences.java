/*
 * Remembers whether the radar tooltip has been shown, as one boolean in the default preferences;
 * it reads false until setToolTipShown stores true, so the tooltip shows on first use.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class FirstRunPreferences {
    private static final String KEY_TOOLTIP_SHOWN = "RadarTooltipShown";

    public static boolean isTooltipShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TOOLTIP_SHOWN, false);
    }

    public static void setToolTipShown(Context context, boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_TOOLTIP_SHOWN, shown).apply();
    }
}
