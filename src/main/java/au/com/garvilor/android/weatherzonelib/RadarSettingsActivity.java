package au.com.garvilor.android.weatherzonelib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The interactive radar's settings (high resolution, zoom level, speed, dwell). The radar is
 * told with RESULT_OK when one of them changed.
 */
public class RadarSettingsActivity extends PreferenceActivity {
    private final android.content.SharedPreferences.OnSharedPreferenceChangeListener mListener =
            (prefs, key) -> setResult(RESULT_OK);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result stays cancelled unless a setting changes while the screen is open; the
        // listener then makes it RESULT_OK.
        setResult(RESULT_CANCELED);
        addPreferencesFromResource(R.xml.radar_settings);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mListener);
        super.onDestroy();
    }
}
