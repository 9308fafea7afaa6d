/*
 * Lets the user configure one home-screen weather widget: its location or the device location,
 * update frequency, list type, background, centre panel and the app the clock opens. onCreate
 * wraps the preference layout with a toolbar, wires the listeners and then fills each preference
 * and its matching field from WidgetPreferenceStore for this widget id. Change listeners and the
 * two picker activities update those fields while the screen is open. Save writes the fields back,
 * refreshes the widget and returns RESULT_OK; cancel, or leaving by any other route, keeps the
 * RESULT_CANCELED result set in onCreate.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.garvilor.android.weatherzonefreeapp.LocationListActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge;
import au.com.garvilor.android.weatherzonefreeapp.prefs.IntListPreference;
import au.com.garvilor.weatherzonewebservice.model.Location;

import widgetprefs.WidgetPreferenceStore;

import utils.ToastHelper;

public class WeatherWidgetConfigurationActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected String listType;
    protected int updateFrequency;
    protected String clockAppPackage;
    protected String clockAppActivity;
    /**
     * Taken from the launch intent's extras. It stays 0, which is
     * AppWidgetManager.INVALID_APPWIDGET_ID, when there are no extras, and in that case onCreate
     * finishes the activity.
     */
    public int appWidgetId;
    public String logTag = "GarvilorWidgetConfigurationActivity";
    /**
     * Null until loadLocation finds a stored location or the location picker returns one. Saving
     * needs it to be non-null unless the My Location switch is on.
     */
    protected Location location;
    protected String clockAppName = "Default App";
    protected boolean useDefaultClockApp = true;
    /**
     * Set only when the clock app picker returns a usable result. It guards the global clock app
     * settings, so a save where no clock app was picked leaves the stored ones untouched.
     */
    private boolean clockAppPicked;
    protected String centrePanel;
    protected String backgroundColor;
    private Toolbar toolbar;
    private PreferenceCategory lookAndFeelCategory;
    private Preference clockAppDefaultPreference;
    private Preference clockAppPreference;

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveConfiguration(view);
        }
    };
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelConfiguration(view);
        }
    };

    /**
     * Walks categories depth first and hands each non-category preference to
     * updatePreferenceValue. Any other kind of group is passed on as a leaf and matches no key
     * there.
     */
    private void initPreferences(Preference preference) {
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) preference;
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                initPreferences(category.getPreference(i));
            }
        } else {
            updatePreferenceValue(preference);
        }
    }

    /**
     * Rejects the save with a toast, keeping the activity open, when no location is chosen and the
     * My Location switch is off. Otherwise it stores the settings, redraws the widget and finishes
     * with RESULT_OK plus the widget id.
     */
    private void saveConfiguration(View v) {
        SwitchPreference pref = (SwitchPreference) findPreference("MyLocation");
        boolean myLocationSelected = pref.isChecked();
        if (location == null && !myLocationSelected) {
            ToastHelper.showToast(getApplicationContext(), R.string.widget_select_location, true);
            return;
        }
        if (clockAppPicked) {
            WidgetPreferenceStore.setUseDefaultClockApp(getApplicationContext(), useDefaultClockApp);
        }
        saveSettings(myLocationSelected);
        // The refresh comes after saveSettings so the widget draws with the values just written.
        GarvilorWidgetProviderLarge.refreshWidget(getApplicationContext(), appWidgetId);
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Keeps the widget id in the result so the host can match the cancellation to the widget being
     * placed.
     */
    private void cancelConfiguration(View v) {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private void openClockAppSelect() {
        Intent clockAppSelectIntent = new Intent(getApplicationContext(), ClockAppSelectActivity.class);
        // Request code 1 sends the reply to the clock-app branch of onActivityResult.
        startActivityForResult(clockAppSelectIntent, 1);
    }

    private void openLocationList() {
        Intent locationListIntent = new Intent(this, LocationListActivity.class);
        locationListIntent.setAction("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION");
        // Request code 0 sends the reply to the location branch of onActivityResult; the action
        // string tells the list activity that it is picking a widget location.
        startActivityForResult(locationListIntent, 0);
    }

    private void setClockAppEnabled(boolean isEnabled) {
        // findPreference searches the whole screen, and any exception from it or from setEnabled
        // is only printed, so toggling the clock app row never stops the caller.
        try {
            Preference clockApp = findPreference("ClockApp");
            clockApp.setEnabled(isEnabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setClockAppClickListener() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Preference clockAppPref = preferenceScreen.findPreference("ClockApp");
            if (clockAppPref != null) {
                clockAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        openClockAppSelect();
                        // Returning false does not mark the click as consumed, so the framework's
                        // own click handling still runs after the picker is started.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The clock app rows matter only when the centre panel shows the clock, so they follow the
     * current centrePanel value.
     */
    private void refreshClockAppSection() {
        setClockAppSectionVisible("clock".equals(centrePanel));
    }

    /**
     * Showing adds the clock app row back to the Look and Feel category and rebinds its click
     * listener. Hiding first sets the enabled state and then removes both rows. Both held
     * preference fields must be set before this runs, which onCreate does before initialising the
     * preferences.
     */
    private void setClockAppSectionVisible(boolean visible) {
        if (visible) {
            lookAndFeelCategory.addPreference(clockAppPreference);
            setClockAppClickListener();
            clockAppDefaultPreference.setEnabled(true);
            setClockAppEnabled(true);
        } else {
            clockAppDefaultPreference.setEnabled(useDefaultClockApp);
            setClockAppEnabled(false);
            lookAndFeelCategory.removePreference(clockAppDefaultPreference);
            lookAndFeelCategory.removePreference(clockAppPreference);
        }
    }

    /**
     * Reads the location stored for this widget. If there is none, both the field and the summary
     * are left unchanged.
     */
    private void loadLocation() {
        location = WidgetPreferenceStore.getWidgetLocation(getApplicationContext(), appWidgetId);
        if (location != null) {
            updateLocationSummary(location);
        }
    }

    /**
     * Builds "name, state", or "name, country" when the state is empty. For example "Hobart" with
     * state "TAS" gives "Hobart, TAS", and with an empty state and country "Australia" gives
     * "Hobart, Australia". If the name is null the summary is cleared.
     */
    private void updateLocationSummary(Location location) {
        StringBuilder sb = new StringBuilder();
        if (location.getName() != null) {
            sb.append(location.getName());
            sb.append(", ");
            if (TextUtils.isEmpty(location.getState())) {
                sb.append(location.getCountryName() != null ? location.getCountryName() : "");
            } else {
                sb.append(location.getState());
            }
        }
        findPreference("Location").setSummary(sb);
    }

    private void setLocationClickListener() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Preference locationPref = preferenceScreen.findPreference("Location");
            if (locationPref != null) {
                locationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        openLocationList();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Redraws the Location row from the switch's current checked state.
     */
    private void refreshLocationState() {
        SwitchPreference pref = (SwitchPreference) findPreference("MyLocation");
        updateLocationPreference(pref.isChecked());
    }

    /**
     * Checked with neither coarse nor fine location granted: first calls itself with false, which
     * unchecks the switch and re-enables the Location row, then asks for both permissions with
     * request code 10. Checked with a permission held: the Location row is disabled and its title
     * greyed. Unchecked: the switch is cleared and the row is enabled with a white title.
     */
    private void updateLocationPreference(boolean isChecked) {
        SpannableString locationString = new SpannableString("Select a location");
        if (isChecked) {
            // The request is made only when both permissions are missing; holding either one is
            // enough to use the device location.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                updateLocationPreference(false);
                // The answer arrives in onRequestPermissionsResult under code 10.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        10);
            } else {
                findPreference("Location").setEnabled(false);

                locationString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, locationString.length(), 0);

                findPreference("Location").setTitle(locationString);
            }
        } else {
            SwitchPreference pref = (SwitchPreference) findPreference("MyLocation");
            pref.setChecked(false);
            findPreference("Location").setEnabled(true);
            locationString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, locationString.length(), 0);
            findPreference("Location").setTitle(locationString);
        }
    }

    /**
     * Sets each known preference and its field from the values stored for this widget. Calling
     * setValue here does not fire the change listeners registered in onCreate, which is why this
     * method sets the fields itself.
     */
    private void updatePreferenceValue(Preference preference) {
        if (preference != null) {
            if ("Location".equals(preference.getKey())) {
                loadLocation();
            } else if ("MyLocation".equals(preference.getKey())) {
                SwitchPreference pref = (SwitchPreference) findPreference("MyLocation");
                pref.setChecked(WidgetPreferenceStore.isUsingMyLocation(getApplicationContext(), appWidgetId));
                refreshLocationState();
            } else if ("WidgetUpdateFrequencyInMinutes".equals(preference.getKey())) {
                IntListPreference pref = (IntListPreference) preference;
                updateFrequency = WidgetPreferenceStore.getUpdateFrequency(getApplicationContext(), appWidgetId);
                pref.setValue(String.valueOf(updateFrequency));
                // The summary shows the display entry that matches the stored value, not the raw
                // value.
                preference.setSummary(pref.getEntry());
            } else if ("ListType".equals(preference.getKey())) {
                ListPreference pref = (ListPreference) preference;
                listType = WidgetPreferenceStore.getListType(getApplicationContext(), appWidgetId);
                pref.setValue(listType);
                preference.setSummary(pref.getEntry());
                // The field is read back from the preference, so it holds the value the list
                // actually accepted.
                listType = pref.getValue();
            } else if ("BackgroundColor".equals(preference.getKey())) {
                ListPreference pref = (ListPreference) preference;
                backgroundColor = WidgetPreferenceStore.getBackgroundColor(getApplicationContext(), appWidgetId);
                pref.setValue(backgroundColor);
                preference.setSummary(pref.getEntry());
                backgroundColor = pref.getValue();
            } else if ("CentrePanel".equals(preference.getKey())) {
                ListPreference pref = (ListPreference) preference;
                centrePanel = WidgetPreferenceStore.getCentrePanel(getApplicationContext(), appWidgetId);
                pref.setValue(centrePanel);
                preference.setSummary(pref.getEntry());
                centrePanel = pref.getValue();
                // Must come after centrePanel is set, because it decides whether the clock app
                // rows are shown.
                refreshClockAppSection();
            }
        }
    }

    /**
     * Clock app package, activity, name and default flag are stored without a widget id, so they
     * are shared by all widgets. Everything else is stored per widget.
     */
    void saveSettings(boolean myLocation) {
        WidgetPreferenceStore.setWidgetConfigured(getApplicationContext(), appWidgetId, true);
        WidgetPreferenceStore.setUseMyLocation(getApplicationContext(), appWidgetId, myLocation);
        // The location is saved even when My Location is on, so a previously chosen place is kept
        // alongside the flag.
        WidgetPreferenceStore.setWidgetLocation(getApplicationContext(), appWidgetId, location);
        WidgetPreferenceStore.setUpdateFrequency(getApplicationContext(), appWidgetId, updateFrequency);

        if (clockAppPicked) {
            WidgetPreferenceStore.setClockApp(getApplicationContext(), clockAppPackage, clockAppActivity);
            WidgetPreferenceStore.setClockAppName(getApplicationContext(), clockAppName);
            WidgetPreferenceStore.setUseDefaultClockApp(getApplicationContext(), useDefaultClockApp);
        }
        WidgetPreferenceStore.setListType(getApplicationContext(), appWidgetId, listType);
        WidgetPreferenceStore.setBackgroundColor(getApplicationContext(), appWidgetId, backgroundColor);
        WidgetPreferenceStore.setCentrePanel(getApplicationContext(), appWidgetId, centrePanel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK change nothing. Every result is still passed to super at
        // the end.
        if (resultCode == RESULT_OK) {
            // Request code 0 is the location picker, 1 the clock app picker
            switch (requestCode) {
                case 0:
                    if (intent != null) {
                        // Only a non-null parcelable location under this extra key replaces the
                        // current one.
                        Location selectedLocation = (Location) intent.getParcelableExtra("au.com.garvilor.weatherzonewebservice.location");
                        if (selectedLocation != null) {
                            location = selectedLocation;
                            updateLocationSummary(location);
                        }
                    }
                    break;
                case 1:
                    if (intent != null) {
                        // Expected layouts are ["defaultApp", label] or [package, activity, name].
                        // For example ["defaultApp", "Clock"] picks the default app and shows
                        // "Clock", and ["pkg", "act", "My Clock"] stores pkg/act and shows "My
                        // Clock".
                        String[] clockAppInfoArray = intent.getStringArrayExtra("au.com.garvilor.android.v5.KEY_CLOCK_APP");
                        if (clockAppInfoArray != null) {
                            // The first element is compared ignoring case; a label in the second
                            // element is optional.
                            if ((clockAppInfoArray.length > 0) && (clockAppInfoArray[0].equalsIgnoreCase("defaultApp"))
                                    ) {
                                useDefaultClockApp = true;
                                clockAppPicked = true;
                                if (clockAppInfoArray.length > 1) {
                                    getPreferenceScreen().findPreference("ClockApp").setSummary(clockAppInfoArray[1]);
                                }
                            } else if (clockAppInfoArray.length > 1) {
                                useDefaultClockApp = false;
                                clockAppPicked = true;
                                clockAppPackage = clockAppInfoArray[0];
                                clockAppActivity = clockAppInfoArray[1];
                                if (clockAppInfoArray.length > 2) {
                                    getPreferenceScreen().findPreference("ClockApp").setSummary(clockAppInfoArray[2]);
                                    clockAppName = clockAppInfoArray[2];
                                }
                            }
                        }
                    }
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // When the portrait_only resource is false, the orientation lock is lifted. Otherwise
        // whatever orientation is already requested stays in place.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Goes through the override below, which also creates the toolbar used a few lines later.
        setContentView(R.layout.widget_config_layout);

        View acceptButton = findViewById(R.id.widget_config_save_button);
        acceptButton.setOnClickListener(saveClickListener);

        View cancelButton = findViewById(R.id.widget_config_cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Preset as canceled so that leaving by back or the toolbar counts as cancelling the
            // configuration. Only saveConfiguration replaces it with RESULT_OK.
            setResult(RESULT_CANCELED, result);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        addPreferencesFromResource(R.xml.weather_widget_settings);
        toolbar.setTitle(getTitle());

        lookAndFeelCategory = (PreferenceCategory) findPreference("LookAndFeelCategory");
        clockAppDefaultPreference = lookAndFeelCategory.findPreference("ClockAppDefault");
        clockAppPreference = lookAndFeelCategory.findPreference("ClockApp");

        // The default clock app row starts hidden. The stored clock app name becomes the clock app
        // row's summary.
        lookAndFeelCategory.removePreference(clockAppDefaultPreference);
        clockAppName = WidgetPreferenceStore.getClockAppName(WeatherWidgetConfigurationActivity.this);
        clockAppPreference.setSummary(clockAppName);

        findPreference("WidgetUpdateFrequencyInMinutes").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A value that does not parse as an integer only logs a warning, and
                        // updateFrequency keeps its previous value.
                        String newStringValue = (String) newValue;
                        try {
                            updateFrequency = Integer.valueOf(newStringValue);
                        } catch (NumberFormatException e) {
                            Log.w(logTag, "Could not cast update frequency integer");
                        }
                        // Finds the index of the new value in the values array and shows the
                        // display string at the same index. For example, if "30" is at index 2,
                        // the entry at index 2 becomes the summary. Both arrays must be the same
                        // length and in the same order. If no value matches, the summary stays as
                        // it was, but the change is still accepted.
                        String[] values = getResources().getStringArray(R.array.widget_update_frequency_values);
                        int count = values.length;
                        for (int i = 0; i < count; i++) {
                            if (values[i].equals(newStringValue)) {
                                preference.setSummary(getResources().getStringArray(R.array.widget_update_frequency)[i]);
                                break;
                            }
                        }
                        return true;
                    }
                }
        );
        findPreference("ListType").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String newStringValue = (String) newValue;
                        String[] values = getResources().getStringArray(R.array.widget_list_type_values);
                        int count = values.length;
                        for (int i = 0; i < count; i++) {
                            // Unlike the frequency listener, the field is updated only when the
                            // value is found in the values array.
                            if (values[i].equals(newStringValue)) {
                                preference.setSummary(getResources().getStringArray(R.array.widget_list_type)[i]);
                                listType = newStringValue;
                                break;
                            }
                        }
                        return true;
                    }
                }
        );
        findPreference("BackgroundColor").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String newStringValue = (String) newValue;
                        String[] values = getResources().getStringArray(R.array.widget_background_values);
                        int count = values.length;
                        for (int i = 0; i < count; i++) {
                            if (values[i].equals(newStringValue)) {
                                preference.setSummary(getResources().getStringArray(R.array.widget_background)[i]);
                                backgroundColor = newStringValue;
                                break;
                            }
                        }
                        return true;
                    }
                }
        );
        findPreference("CentrePanel").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String newStringValue = (String) newValue;
                        String[] values = getResources().getStringArray(R.array.widget_centrepanel_values);
                        int count = values.length;
                        for (int i = 0; i < count; i++) {
                            if (values[i].equals(newStringValue)) {
                                preference.setSummary(getResources().getStringArray(R.array.widget_centrepanel)[i]);
                                centrePanel = newStringValue;
                                // A change of centre panel shows or hides the clock app rows at
                                // once.
                                refreshClockAppSection();
                                break;
                            }
                        }
                        return true;
                    }
                }
        );
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Preference myLocationPref = preferenceScreen.findPreference("MyLocation");
        myLocationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object o) {
                // The new switch value goes through the permission check before the Location row
                // is redrawn.
                updateLocationPreference((Boolean) o);
                return true;
            }
        });

        // Runs after every listener and the clock app fields are set up, so the initial values and
        // the clock app visibility rely on them.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initPreferences(getPreferenceScreen().getPreference(i));
        }
        setLocationClickListener();
        setClockAppClickListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 10, from updateLocationPreference, is handled, and only the first grant result
        // is checked. If it was granted, the switch is rechecked and the Location row is disabled;
        // otherwise everything is reset to manual location.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((SwitchPreference) findPreference("MyLocation")).setChecked(true);
                    updateLocationPreference(true);
                } else {
                    updateLocationPreference(false);
                }
                return;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        // Every changed key triggers the same redraw of the location rows; the changed key is not
        // checked.
        refreshLocationState();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The throwaway LinearLayout only supplies a parent to resolve the root's layout params;
        // with attachToRoot false, nothing is added to it.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_activity, new LinearLayout(this), false);
        toolbar = (Toolbar) rootView.findViewById(R.id.action_bar);
        // The navigation button finishes without saving, so the canceled result set in onCreate
        // stands.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        ViewGroup contentWrapper = (ViewGroup) rootView.findViewById(R.id.content_wrapper);
        // The requested layout goes inside content_wrapper, under the toolbar, and the combined
        // view replaces the window content.
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        getWindow().setContentView(rootView);
    }
}
