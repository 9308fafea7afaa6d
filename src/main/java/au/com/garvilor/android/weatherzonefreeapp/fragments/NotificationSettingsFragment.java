/*
 * Lets the user turn two notifications on and off and pick a location for each, storing everything
 * in the default SharedPreferences. Each switch writes its boolean key. Each picker starts
 * LocationListActivity for a result with ACTION_SELECT_LOCATION, and the returned Location is
 * stored as a comma-joined string under the matching key. After any change,
 * RegisterLocationUpdateService is asked to start or stop background updates to match. The
 * summaries are filled on creation and after each pick by splitting the stored string and passing
 * the parts to LocationUtils.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.LocationListActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.services.RegisterLocationUpdateService;
import au.com.garvilor.weatherzonewebservice.model.Location;

import prefs.LocationUtils;

/**
 * The notification choices: the current-weather notification and the warnings, each for a
 * location picked from the location list ("lat,lon,name" under its preference key).
 */
public class NotificationSettingsFragment extends Fragment {
    static final String ACTION_SELECT_LOCATION = "au.com.garvilor.android.v5.SELECT_CURRENT_WEATHER_NOTIFICATION_LOCATION";
    static final String EXTRA_LOCATION = "au.com.garvilor.weatherzonewebservice.location";
    /**
     * The request code tells onActivityResult which location key to write; any code other than
     * REQUEST_WARNING_LOCATION writes the current-weather key.
     */
    static final int REQUEST_CURRENT_WEATHER_LOCATION = 1;
    static final int REQUEST_WARNING_LOCATION = 2;

    private SharedPreferences prefs;
    private TextView currentWeatherLocation;
    private TextView warningLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        // prefs is set before bindSwitch and showLocations, which both read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        bindSwitch(rootView.findViewById(R.id.current_weather_notification), R.string.pref_key_current_weather_notification);
        bindSwitch(rootView.findViewById(R.id.warning_notification), R.string.pref_key_warning_notification);
        currentWeatherLocation = rootView.findViewById(R.id.current_weather_location_summary);
        warningLocation = rootView.findViewById(R.id.warning_location_summary);
        rootView.findViewById(R.id.current_weather_location).setOnClickListener(v -> selectLocation(REQUEST_CURRENT_WEATHER_LOCATION));
        rootView.findViewById(R.id.warning_location).setOnClickListener(v -> selectLocation(REQUEST_WARNING_LOCATION));
        showLocations();
        return rootView;
    }

    private void bindSwitch(CompoundButton button, int keyId) {
        String key = getString(keyId);
        // A missing key reads as off.
        button.setChecked(prefs.getBoolean(key, false));
        button.setOnCheckedChangeListener((b, checked) -> {
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // service call that follows sees the new value.
            prefs.edit().putBoolean(key, checked).apply();
            RegisterLocationUpdateService.startOrStopBackgroundUpdates(requireContext());
        });
    }

    private void selectLocation(int requestCode) {
        Intent intent = new Intent(getContext(), LocationListActivity.class);
        intent.setAction(ACTION_SELECT_LOCATION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result or a missing location leaves the preferences and summaries untouched.
        Location location = data == null ? null : data.getParcelableExtra(EXTRA_LOCATION);
        if (resultCode != Activity.RESULT_OK || location == null) {
            return;
        }
        int keyId = requestCode == REQUEST_WARNING_LOCATION
                ? R.string.pref_key_warning_select_location : R.string.pref_key_current_weather_select_location;
        // Example: latitude -33.87, longitude 151.21 and name Sydney are stored as
        // "-33.87,151.21,Sydney".
        prefs.edit().putString(getString(keyId),
                location.getLatitude() + "," + location.getLongitude() + "," + location.getName()).apply();
        showLocations();
        RegisterLocationUpdateService.startOrStopBackgroundUpdates(requireContext());
    }

    private void showLocations() {
        showLocation(currentWeatherLocation, R.string.pref_key_current_weather_select_location);
        showLocation(warningLocation, R.string.pref_key_warning_select_location);
    }

    private void showLocation(TextView summary, int keyId) {
        // When fromStringArray yields null, the summary shows the not-selected text; otherwise it
        // shows the stored name.
        String value = prefs.getString(getString(keyId), "");
        Location location = LocationUtils.fromStringArray(value.split(","));
        if (location == null) {
            summary.setText(R.string.location_not_selected);
        } else {
            summary.setText(location.getName());
        }
    }
}
