/*
 * Lets the user configure one home-screen widget instance before it is placed, reading the widget
 * id from the launching intent and filling a preference screen from values stored for that id. The
 * location, the clock app and the device-location switch come back asynchronously: two child
 * activities report through onActivityResult (request codes 0 and 1), and the permission dialog
 * reports through onRequestPermissionsResult (code 10). The pending choices live in fields until
 * the save button calls saveWidgetConfig, updates and refreshes the widgets and returns RESULT_OK.
 * Any other way out leaves the RESULT_CANCELED set in onCreate.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.garvilor.android.weatherzonefreeapp.LocationListActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.ClockWidget;
import au.com.garvilor.android.weatherzonefreeapp.prefs.IntListPreference;
import au.com.garvilor.weatherzonewebservice.model.Location;

import widgetprefs.WidgetPreferenceStore;
import widgetprefs.WidgetRefresher;

import utils.ToastHelper;

import data.LoaderHandle;
import data.ValueHolder;

/**
 * Hosts the settings screen and listens for shared preference changes so the location switch and
 * the manual location entry stay in step.
 */
public class WeatherWidgetConfigurationClassicActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public String logTag = "ConfigurationActivity";
    /**
     * Null until loaded from the store or returned by the location picker; save refuses a null
     * value unless the device-location switch is on.
     */
    protected Location selectedLocation;
    /**
     * Parsed from the string value of the update frequency list preference; a value that does not
     * parse leaves the previous number in place.
     */
    protected int updateFrequency;
    /**
     * Package and activity of a non-default clock app; saveWidgetConfig writes them only when the
     * package is non-null.
     */
    protected String clockAppPackage;
    protected String clockAppActivity;
    /**
     * Replaced in onCreate by the stored summary, so this initial text is only a fallback until
     * then.
     */
    protected String clockAppSummary = "Default App";
    protected String listType;
    protected String widgetTheme;
    protected String backgroundColor;
    protected boolean useDefaultClockApp = true;
    /**
     * Set only when the clock picker returns a usable answer, so saving without visiting the
     * picker leaves the stored default-app flag unchanged.
     */
    private boolean clockAppChosen = false;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id, and every store read and
     * write is keyed by it.
     */
    public int appWidgetId;
    private Toolbar toolbar;
    private LoaderHandle locationLoader;
    private ValueHolder<String> dataSource;


    /**
     * Recurses only into categories; anything else, including a nested screen, goes to
     * updatePreferenceSummary, which ignores keys it does not know.
     */
    private void initPreference(Preference pref) {
        if (pref instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory) pref;
            for (int i = 0; i < cat.getPreferenceCount(); i++) {
                initPreference(cat.getPreference(i));
            }
        } else {
            updatePreferenceSummary(pref);
        }
    }

    private void startClockAppSelect() {
        Intent intent = new Intent(getApplicationContext(), ClockAppSelectActivity.class);
        // Request code 1 selects the clock-app branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void startLocationSelect() {
        Intent intent = new Intent(WeatherWidgetConfigurationClassicActivity.this, LocationListActivity.class);
        // The action is set on the intent so the list activity can tell a widget location pick
        // from its other uses; request code 0 matches the location branch of onActivityResult.
        intent.setAction("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION");
        startActivityForResult(intent, 0);
    }

    private void bindClockAppClick() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Preference clockApp = preferenceScreen.findPreference("ClockApp");

            if (clockApp != null) {
                clockApp.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                startClockAppSelect();
                                // Returning false reports the click as unhandled, so the
                                // preference's own click behaviour still runs after the picker is
                                // started.
                                return false;
                            }
                        });
            }
        }
    }

    private void loadSavedLocation() {
        // The field is assigned even when the store returns null, which clears any earlier pick;
        // the summary is only changed for a non-null location.
        Location myLocation = WidgetPreferenceStore.getSavedLocation(getApplicationContext(), appWidgetId);
        selectedLocation = myLocation;

        if (myLocation != null) {
            showLocationSummary(myLocation);
        }
    }

    /**
     * Builds the summary as the name plus state, or the country when the state is empty. For
     * example, name "Springfield" with state "VIC" gives "Springfield, VIC". With an empty state
     * and country "Fiji" it gives "Springfield, Fiji". A null name gives an empty summary.
     */
    private void showLocationSummary(Location location) {
        StringBuilder summary = new StringBuilder();

        // Name
        String name = location.getName();
        if (name != null) {
            summary.append(name);
            // Add a separator
            summary.append(", ");
            // Can use state or country
            if (TextUtils.isEmpty(location.getState())) {
                String country = location.getCountryName();
                summary.append((country == null) ? "" : country);
            } else {
                summary.append(location.getState());
            }
        }
        // StringBuilder is a CharSequence, so it is passed straight to setSummary.
        findPreference("Location").setSummary(summary);
    }

    private void bindLocationClick() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Preference location = preferenceScreen.findPreference("Location");

            if (location != null) {
                location.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                startLocationSelect();
                                return false;
                            }
                        });
            }
        }
    }

    private void syncMyLocationState() {
        SwitchPreference myLocationPreference = ((SwitchPreference) findPreference("MyLocation"));

        // Re-applies the UI state from the switch's current value; the cast assumes the
        // "MyLocation" key is a SwitchPreference.
        applyLocationPermissionState(myLocationPreference.isChecked());
    }

    /**
     * Keeps the two location choices exclusive: device location on greys and disables the manual
     * "Location" entry, and off unchecks the switch and re-enables the entry. When device location
     * is asked for without permission, it first falls back to the manual state and then asks the
     * user.
     */
    private void applyLocationPermissionState(boolean useMyLocation) {
        // Get string
        SpannableString locString = new SpannableString("Select a location");

        if (useMyLocation) {
            // Do we need to get permission?
            if (ContextCompat.checkSelfPermission(WeatherWidgetConfigurationClassicActivity.this, "android.permission.ACCESS_COARSE_LOCATION") != 0
                    && ContextCompat.checkSelfPermission(WeatherWidgetConfigurationClassicActivity.this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                // Unchecks the switch while the dialog is showing, so a denial needs no extra
                // undo; onRequestPermissionsResult re-checks it on a grant.
                applyLocationPermissionState(false);

                // Request code 10 is the one onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(WeatherWidgetConfigurationClassicActivity.this,
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 10);
            } else {
                // Disable
                findPreference("Location").setEnabled(false);
                // Set location string
                locString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, locString.length(), 0);
                // A grey title shows the manual location entry as inactive while device location
                // is used.
                findPreference("Location").setTitle(locString);
            }
        } else {
            // Make SwitchPreference (MyLocation) unchecked
            ((SwitchPreference) findPreference("MyLocation")).setChecked(false);
            // Enable
            findPreference("Location").setEnabled(true);
            // Set location string
            locString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, locString.length(), 0);
            // A white title marks the manual location entry as active again.
            findPreference("Location").setTitle(locString);
        }
    }

    /**
     * Dispatches on the preference key and loads the value stored for this widget into both the
     * widget control and the matching field, so saving without touching a setting writes back its
     * current value. The casts assume each key is bound to the preference type used here.
     */
    private void updatePreferenceSummary(Preference pref) {
        if (pref != null) {
            if ("Location".equals(pref.getKey())) {
                loadSavedLocation();
            } else if ("MyLocation".equals(pref.getKey())) {
                SwitchPreference myLocationPref = ((SwitchPreference) findPreference("MyLocation"));
                // Setting the switch from the store and then syncing means opening the screen with
                // device location stored but not permitted triggers the permission request at
                // once.
                myLocationPref.setChecked(WidgetPreferenceStore.isMyLocation(getApplicationContext(), appWidgetId));
                syncMyLocationState();
            } else if ("WidgetUpdateFrequencyInMinutes".equals(pref.getKey())) {
                IntListPreference preference = (IntListPreference) pref;
                updateFrequency = WidgetPreferenceStore.getUpdateFrequency(
                        getApplicationContext(),
                        appWidgetId);
                // List preferences hold string values, so the stored int is converted before
                // getEntry can find the matching label.
                preference.setValue(String.valueOf(updateFrequency));
                pref.setSummary(preference.getEntry());
            } else if ("BackgroundColor".equals(pref.getKey())) {
                ListPreference preference = (ListPreference) pref;
                preference.setValue(WidgetPreferenceStore.getBackgroundColor(getApplicationContext(), appWidgetId));
                pref.setSummary(preference.getEntry());
                // Read back from the preference rather than the store, so the field holds exactly
                // the value the list selected.
                backgroundColor = preference.getValue();
            } else if ("ListType".equals(pref.getKey())) {
                ListPreference preference = (ListPreference) pref;
                preference.setValue(WidgetPreferenceStore.getListType(getApplicationContext(), appWidgetId));
                pref.setSummary(preference.getEntry());
                listType = preference.getValue();
            }
        }
    }

    /**
     * Writes every pending choice for this widget and marks it configured. The clock package,
     * activity, default flag and summary calls take no widget id, so those settings are shared by
     * all widgets.
     */
    void saveWidgetConfig(boolean useMyLocation) {
        WidgetPreferenceStore.setConfigured(getApplicationContext(), appWidgetId, true);
        WidgetPreferenceStore.setMyLocation(getApplicationContext(), appWidgetId, useMyLocation);
        WidgetPreferenceStore.setSavedLocation(getApplicationContext(), appWidgetId, selectedLocation);
        WidgetPreferenceStore.setUpdateFrequency(getApplicationContext(), appWidgetId, updateFrequency);
        if (clockAppPackage != null) {
            WidgetPreferenceStore.setClockApp(getApplicationContext(), clockAppPackage, clockAppActivity);
        }
        if (clockAppChosen) {
            WidgetPreferenceStore.setUseDefaultClockApp(getApplicationContext(), useDefaultClockApp);
        }
        WidgetPreferenceStore.setDefaultClockAppSummary(getApplicationContext(), clockAppSummary);
        WidgetPreferenceStore.setListType(getApplicationContext(), appWidgetId, listType);
        WidgetPreferenceStore.setWidgetTheme(getApplicationContext(), appWidgetId, widgetTheme);
        WidgetPreferenceStore.setBackgroundColor(getApplicationContext(), appWidgetId, backgroundColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (data != null) {
                    // The location picker returns a Parcelable Location under this extra key; a
                    // missing extra leaves the previous choice.
                    Location location = data.getParcelableExtra("au.com.garvilor.weatherzonewebservice.location");

                    if (location != null) {
                        selectedLocation = location;
                        showLocationSummary(location);
                    }
                }
            } else if (requestCode == 1) {
                if (data != null) {
                    final String[] clockApp = data.getStringArrayExtra(
                            "au.com.garvilor.android.v5.KEY_CLOCK_APP");
                    if (clockApp != null) {
                        // The clock picker returns a string array in one of two forms:
                        // "defaultApp" (case-insensitive) followed by an optional label, or a
                        // package, an activity and an optional label. For example, {"defaultApp",
                        // "Clock"} only switches to the default app. An array with a single
                        // non-default entry matches neither branch and is ignored.
                        if (clockApp.length > 0
                                && clockApp[0].equalsIgnoreCase("defaultApp")) {
                            useDefaultClockApp = true;
                            clockAppChosen = true;
                            if (clockApp.length > 1) {
                                // The default branch changes only the displayed summary and does
                                // not update clockAppSummary, so the stored summary stays as
                                // loaded.
                                getPreferenceScreen()
                                        .findPreference("ClockApp")
                                        .setSummary(clockApp[1]);
                            }
                        } else if (clockApp.length > 1) {
                            useDefaultClockApp = false;
                            clockAppChosen = true;
                            clockAppPackage = clockApp[0];
                            clockAppActivity = clockApp[1];
                            if (clockApp.length > 2) {
                                getPreferenceScreen()
                                        .findPreference("ClockApp")
                                        .setSummary(clockApp[2]);
                                clockAppSummary = clockApp[2];
                            }
                        }
                    }
                }
            }
        }
        // Passed on to the superclass after local handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the portrait-only resource is false, the orientation is left to the device instead
        // of any fixed orientation.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Goes through the overridden setContentView, which also assigns toolbar; it must run
        // before toolbar.setTitle below.
        setContentView(R.layout.widget_config_layout);

        findViewById(R.id.widget_config_save_button).setOnClickListener(saveClickListener);
        findViewById(R.id.widget_config_cancel_button).setOnClickListener(cancelClickListener);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // Cancelled result by default, so pressing back creates no widget
            Intent returnValue = new Intent();
            returnValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // A cancelled result carrying the widget id is set up front, so leaving by back or the
            // toolbar tells the host not to add the widget.
            setResult(RESULT_CANCELED, returnValue);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // Must come before any findPreference call, because every lookup below depends on this
        // preference tree.
        addPreferencesFromResource(R.xml.weather_widget_classic_settings);

        toolbar.setTitle(getTitle());

        // The summary is loaded here, and clockApp is assumed to exist in the settings resource.
        clockAppSummary = WidgetPreferenceStore.getDefaultClockAppSummary(this);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Preference clockApp = preferenceScreen.findPreference("ClockApp");
        clockApp.setSummary(clockAppSummary);

        findPreference("WidgetUpdateFrequencyInMinutes")
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(
                            Preference preference,
                            Object newValue) {
                        // The framework passes the selected list value as a String.
                        final String value = (String) newValue;
                        try {
                            updateFrequency = Integer.valueOf(value);
                        } catch (NumberFormatException e) {
                            Log.w(logTag, "Could not cast update frequency integer");
                        }
                        String[] frequencyValues = getResources().getStringArray(
                                R.array.widget_update_frequency_values);
                        // Value and label arrays are parallel, so the matching index picks the
                        // label; if the third value equals the choice, the third label becomes the
                        // summary. No match leaves the summary unchanged.
                        for (int i = 0; i < frequencyValues.length; i++) {
                            if (frequencyValues[i].equals(value)) {
                                preference.setSummary(getResources().getStringArray(
                                        R.array.widget_update_frequency)[i]);
                                break;
                            }
                        }
                        // Returning true lets the preference store the new value even when parsing
                        // failed.
                        return true;
                    }
                });

        findPreference("BackgroundColor")
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(
                            Preference preference,
                            Object newValue) {
                        final String value = (String) newValue;
                        String[] backgroundValues = getResources().getStringArray(
                                R.array.widget_background_values);
                        for (int i = 0; i < backgroundValues.length; i++) {
                            if (backgroundValues[i].equals(value)) {
                                preference.setSummary(getResources().getStringArray(
                                        R.array.widget_background)[i]);
                                // backgroundColor changes only when the value appears in the
                                // values array.
                                backgroundColor = value;
                                break;
                            }
                        }
                        return true;
                    }
                });

        // This is so that we can disable select location if MyLocation is on, and vice versa.
        getPreferenceScreen()
                .findPreference("MyLocation")
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue arrives as a Boolean and is unboxed for the switch logic.
                        applyLocationPermissionState((boolean) newValue);
                        return true;
                    }
                });

        // Runs after the listeners are attached; setting values in code does not fire change
        // listeners, so loading cannot overwrite the fields twice.
        final int count = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < count; i++) {
            initPreference(getPreferenceScreen().getPreference(i));
        }

        locationLoader = UrlHelper.createLocationLoader(getApplicationContext());
        dataSource = UrlHelper.createDataSource();
        // Click handlers are bound last, once the preference tree is complete.
        bindLocationClick();
        bindClockAppClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10) {
            // Only the first result is checked, which is coarse location in the order the request
            // used; an empty array, as after an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((SwitchPreference) findPreference("MyLocation")).setChecked(true);
                // The switch is re-checked first so applyLocationPermissionState sees the state
                // the user asked for.
                applyLocationPermissionState(true);
            } else {
                applyLocationPermissionState(false);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any shared preference change re-applies the location switch state.
        syncMyLocationState();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Wraps the requested layout inside the settings layout that carries the toolbar. A
        // throwaway LinearLayout supplies layout parameters without attaching, and the wrapper
        // then replaces the window content.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.settings_activity, new LinearLayout(this), false);

        toolbar = contentView.findViewById(R.id.action_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the toolbar keeps whatever result was set last, normally the
                // cancelled one from onCreate.
                finish();
            }
        });

        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        // The caller's layout is inflated into content_wrapper and attached there, so its buttons
        // can be found with findViewById.
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        getWindow().setContentView(contentView);
    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean useMyLocation = ((SwitchPreference) findPreference("MyLocation")).isChecked();

            // A widget needs either a manual location or device location; otherwise the user is
            // prompted and the screen stays open.
            if (selectedLocation == null && !useMyLocation) {
                ToastHelper.show(getApplicationContext(), R.string.widget_select_location, true);
                return;
            }

            Context context = getApplicationContext();
            if (clockAppChosen) {
                WidgetPreferenceStore.setUseDefaultClockApp(getApplicationContext(),
                        useDefaultClockApp);
            }
            saveWidgetConfig(useMyLocation);

            // The store is written first so the widget update and the refresh read the new
            // settings.
            ClockWidget.updateWidget(context, appWidgetId);
            Intent resultValue = new Intent();
            WidgetRefresher.refresh(getApplicationContext());

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // RESULT_OK with the widget id tells the host to keep the widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling replaces the earlier result, and the host discards the widget.
            setResult(RESULT_CANCELED);
            finish();
        }
    };
}
