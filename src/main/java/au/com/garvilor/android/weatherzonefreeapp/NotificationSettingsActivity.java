/*
 * Hosts NotificationSettingsFragment under a toolbar with a close button, locking to portrait when
 * the portrait_only resource is true. It also provides a static listener and helper that turn a
 * preference's new value into the summary it displays. The fragment goes into R.id.fragment with
 * replace, so a recreated activity swaps the restored copy instead of stacking a second one.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import au.com.garvilor.weatherzonewebservice.model.Location;

import au.com.garvilor.android.weatherzonefreeapp.fragments.NotificationSettingsFragment;
import prefs.LocationUtils;

public class NotificationSettingsActivity extends AppCompatActivity {
    private AppCompatImageButton closeButton;

    /**
     * Static and shared by every preference it is attached to. Returning true accepts the new
     * value after the summary has been updated.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            String stringValue = o.toString();
            updateSummary(preference, o);
            return true;
        }
    };

    static void updateSummary(Preference preference, Object o) {
        setPreferenceSummary(preference, o);
    }

    /**
     * Chooses the summary by kind. A ListPreference shows the entry whose value matches, or null
     * if none does. The two location keys show a location name, and any other preference shows the
     * raw value text. A null preference is ignored.
     */
    private static void setPreferenceSummary(Preference preference, Object value) {
        if (preference == null) {
            // no preference found
            return;
        }
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            // findIndexOfValue gives -1 for an unknown value, which clears the summary instead of
            // indexing out of range.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else if (preference.hasKey() &&
                (preference.getKey().equals(preference.getContext().getString(R.string.pref_key_current_weather_select_location)) ||
                        preference.getKey().equals(preference.getContext().getString(R.string.pref_key_warning_select_location)))) {
            // The stored value is comma-separated; for example "a,b,c" becomes three parts, which
            // LocationUtils turns into a Location or null.
            String[] latlonname = stringValue.split(",");
            Location location = LocationUtils.fromStringArray(latlonname);
            if (location == null) {
                // A null result shows the "location not selected" string rather than an empty
                // summary.
                preference.setSummary(R.string.location_not_selected);
            } else {
                preference.setSummary(location.getName());
            }
        } else {
            preference.setSummary(stringValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_notifications);
        setSupportActionBar((Toolbar) this.findViewById(R.id.activity_action_bar));
        this.closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.fragment, fragment).
                commit();
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
