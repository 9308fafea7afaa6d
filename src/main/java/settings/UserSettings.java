package settings;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;

/**
 * The user's weather request options: the day rollover that every repository call carries.
 */
public class UserSettings {

    public static String getPreferences(Context context) {
        // The rollover alone is returned as the whole options string.
        return UnitPreferences.getRollover(context);
    }
}
