package com.ralvonex.lo.backend;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backend helper's settings, kept in their own SharedPreferences file. Missing numbers read
 * as 0 and missing strings as "".
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        // A file of its own, so these keys cannot clash with the app's other settings.
        prefs = context.getSharedPreferences("com.ralvonex.lo.backend", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        // A missing key and a stored 0 both read as 0.
        return prefs.getInt(key, 0);
    }

    public String getString(String key) {
        // A missing key and a stored "" cannot be told apart.
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
