/*
 * Lets a list preference with numeric entry values store an int instead of a string, converting on
 * each write and read so other code can read the key with getInt.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** A ListPreference whose entry values are numbers, kept as an int in the preferences. */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean persistString(String value) {
        // A null value writes nothing and reports false; any other value must parse as an int,
        // e.g. "30" is stored as the int 30.
        return value != null && persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (getSharedPreferences() == null || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }
}
