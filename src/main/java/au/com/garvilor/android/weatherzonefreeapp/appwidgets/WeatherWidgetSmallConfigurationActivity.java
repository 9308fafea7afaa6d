/*
 * Lets the user configure one home-screen weather widget of the small kind through preferences,
 * then persists the choices per widget id and redraws it. onCreate installs a toolbar-framed
 * layout, takes the widget id from the launch intent, inflates the preference XML, wires change
 * listeners and walks the preference tree to load stored values. The fields location,
 * updateFrequency, backgroundColor and listType hold the working settings: they are read from
 * WidgetPreferenceStore at start, changed by the listeners and the location picker, and written in
 * one saveSettings call when Save is pressed. The MyLocation switch decides whether a manual
 * location is needed, and turning it on depends on a location permission being granted.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.Manifest;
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
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.WeatherWidgetSmall;
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper;
import au.com.garvilor.android.weatherzonefreeapp.prefs.IntListPreference;
import au.com.garvilor.weatherzonewebservice.model.Location;

import widgetprefs.WidgetPreferenceStore;

import utils.ToastHelper;

import data.LoaderHandle;
import data.ValueHolder;

/**
 * Sets RESULT_OK with the widget id only on a successful save; every other exit leaves a canceled
 * result, the contract Android uses for app widget configuration activities.
 */
public class WeatherWidgetSmallConfigurationActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Defaults to 0, the same value as AppWidgetManager.INVALID_APPWIDGET_ID, so a launch without
     * extras also fails the id check in onCreate.
     */
    public int widgetId;
    public String logTag = "ConfigurationActivity";
    /**
     * Null until a stored location loads or LocationListActivity returns one; Save is blocked
     * while it is null and MyLocation is off.
     */
    protected Location location;
    /**
     * Parsed from the chosen list value; a value that does not parse leaves the previous number in
     * place.
     */
    protected int updateFrequency;
    /**
     * Changes only when the chosen value appears in widget_background_values.
     */
    protected String backgroundColor;
    /**
     * Read from the store at init and saved back unchanged, since the ListType preference gets no
     * change listener here.
     */
    protected String listType;
    private LoaderHandle configStore;
    private ValueHolder<String> valueStore;
    /**
     * Assigned in the overridden setContentView and read by onCreate after that call.
     */
    private Toolbar toolbar;

    /**
     * Without a chosen location and with MyLocation off it shows a toast and stays open; otherwise
     * it stores the settings, redraws this widget and returns RESULT_OK.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean myLocationSetting = ((SwitchPreference) findPreference("MyLocation")).isChecked();

            if(location == null && !myLocationSetting) {
                ToastHelper.showToast(WeatherWidgetSmallConfigurationActivity.this.getApplicationContext(), R.string.widget_select_location, true);
                return;
            }

            Context context = getApplicationContext();

            // Stores the settings before the widget redraw below is requested.
            saveWidgetSettings(myLocationSetting);

            WeatherWidgetSmall.updateWidget(context, widgetId);

            Intent widgetUpdate = new Intent();

            // Replaces the canceled result preset in onCreate with OK plus the widget id.
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);

            finish();
        }
    };

    /**
     * Sets RESULT_CANCELED without data, in contrast to the preset canceled result, which includes
     * the widget id.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Static bridges that the anonymous listeners use to reach private instance methods.
     */
    static void startLocationPicker(WeatherWidgetSmallConfigurationActivity _this) {
        _this.openLocationList();
    }

    static void onMyLocationToggled(WeatherWidgetSmallConfigurationActivity _this, boolean myLocationSelected) {
        _this.updateLocationPreferences(myLocationSelected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rotation is left to the system unless the portrait_only resource flag is true.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            // Allow rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Resolves to the override below, which assigns toolbar; the title call later in this
        // method needs that to happen first.
        setContentView(R.layout.widget_config_layout);

        // Bind the action for the save button.
        findViewById(R.id.widget_config_save_button).setOnClickListener(saveClickListener);
        findViewById(R.id.widget_config_cancel_button).setOnClickListener(cancelClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the extras carry no id.
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Presets a canceled result with the id, so back or toolbar navigation reports
            // cancellation for this widget.
            setResult(RESULT_CANCELED, resultValue);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

        // Must come before the findPreference calls below, which dereference and cast their
        // results.
        addPreferencesFromResource(R.xml.weather_widget_medium_classic_settings);

        // Set the title, as we've broken it out above
        Toolbar actionBar = this.toolbar;
        actionBar.setTitle(getTitle());

        final Preference updateFrequencyPreference = findPreference("WidgetUpdateFrequencyInMinutes");
        updateFrequencyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Figure out what the value is, then find the string we need to show.
                String frequencyValue = (String) newValue;

                // Also note the new frequency so we write it back properly.
                try {
                    // For example "60" becomes 60; a NumberFormatException is only logged, and the
                    // change is still accepted.
                    updateFrequency = Integer.valueOf(frequencyValue);
                } catch (NumberFormatException e) {
                    Log.w(logTag, "Could not cast update frequency integer");
                }

                // Parallel arrays: the index of the matching value selects the label shown as the
                // summary; with no match the summary is untouched.
                String[] frequencies = getResources().getStringArray(R.array.widget_update_frequency_values);
                for (int i = 0; i < frequencies.length; i++) {
                    if (frequencies[i].equals(frequencyValue)) {
                        // They match, so set the summary
                        String frequencyName = getResources().getStringArray(R.array.widget_update_frequency)[i];
                        preference.setSummary(frequencyName);
                        break;
                    }
                }
                return true; // This return indicates that we actually set a value, so let it be changed.
            }
        });

        // Find the widget background settings
        Preference backgroundColorPreference = findPreference("BackgroundColor");
        backgroundColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Figure out what the value is, then find the string we need to show.
                String colorValue = (String) newValue;

                // Same index lookup as for frequency; the field is updated only on a match.
                String[] colors = getResources().getStringArray(R.array.widget_background_values);
                for (int i = 0; i < colors.length; i++) {
                    if (colors[i].equals(colorValue)) {
                        // They match, so set the summary
                        String colorName = getResources().getStringArray(R.array.widget_background)[i];
                        preference.setSummary(colorName);
                        backgroundColor = colorValue;
                        break;
                    }
                }
                return true; // This return indicates that we actually set a value, so let it be changed.
            }
        });

        // A toggle goes through updateLocationPreferences, which may show a permission request.
        Preference myLocationSwitchBox = getPreferenceScreen().findPreference("MyLocation");
        myLocationSwitchBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean myLocationSelected = ((Boolean) o).booleanValue();
                onMyLocationToggled(WeatherWidgetSmallConfigurationActivity.this, myLocationSelected);
                return true;
            }
        });

        // Walk down the whole tree!
        PreferenceScreen screen = this.getPreferenceScreen();
        // Top-level items may be categories, so the recursive helper is needed to reach every leaf
        // preference.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference prefToInit = screen.getPreference(i);
            initPreferenceTree(prefToInit);
        }

        configStore = UrlHelper.getLoaderHandle(getApplicationContext());
        valueStore = UrlHelper.getValueHolder();
        setLocationClickListener();
    }

    /**
     * Recurses depth-first into categories; every non-category item, including a nested
     * PreferenceScreen, is passed to initPreferenceValue.
     */
    private void initPreferenceTree(Preference prefToInit) {
        if (prefToInit instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) prefToInit;

            for (int i = 0; i < category.getPreferenceCount(); i++) {
                Preference childPrefToInit = category.getPreference(i);
                initPreferenceTree(childPrefToInit);
            }
        } else {
            initPreferenceValue(prefToInit);
        }
    }

    /**
     * The result returns to onActivityResult with request code 0.
     */
    private void openLocationList() {
        Intent locationListIntent = new Intent(this, LocationListActivity.class);
        locationListIntent.setAction("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION");
        startActivityForResult(locationListIntent, 0);
    }

    /**
     * When nothing is stored, the Location summary keeps its XML default.
     */
    private void loadSavedLocation() {
        location = WidgetPreferenceStore.getLocation(getApplicationContext(), widgetId);

        if (location != null) {
            showLocationSummary(location);
        }
    }

    /**
     * Produces "Name, State", or "Name, Country" if the state is null or empty, or "Name, " if
     * both are missing; with a null name the summary becomes empty. For example, "Hobart" with
     * state "TAS" gives "Hobart, TAS".
     */
    private void showLocationSummary(Location location) {
        StringBuilder locationStringBuilder = new StringBuilder();

        if(location.getName() != null) {
            locationStringBuilder.append(location.getName());
            locationStringBuilder.append(", ");

            if(TextUtils.isEmpty(location.getState())) {
                if(location.getCountryName() == null) {
                    locationStringBuilder.append("");
                } else {
                    locationStringBuilder.append(location.getCountryName());
                }
            }
            else {
                locationStringBuilder.append(location.getState());
            }
        }

        Preference locationPreference = findPreference("Location");
        locationPreference.setSummary(locationStringBuilder);
    }

    /**
     * Returns quietly if either the screen or the Location item is missing.
     */
    private void setLocationClickListener() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }

        Preference locationPreference = preferenceScreen.findPreference("Location");
        if(locationPreference == null) {
            return;
        }

        locationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startLocationPicker(WeatherWidgetSmallConfigurationActivity.this);
                // False tells the framework the click was not consumed.
                return false;
            }
        });
    }

    /**
     * Reads the switch's checked state and applies the matching Location item state.
     */
    private void syncLocationToggle() {
        SwitchPreference myLocationSwitchBox = (SwitchPreference) findPreference("MyLocation");
        boolean myLocationSelected = myLocationSwitchBox.isChecked();
        updateLocationPreferences(myLocationSelected);
    }

    /**
     * With the switch on and coarse or fine permission granted, Location is disabled with a grey
     * title. Without permission it falls back to manual mode and requests both permissions under
     * code 10. With the switch off it unchecks it and re-enables Location with a white title.
     */
    private void updateLocationPreferences(boolean myLocationChecked)
    {
        SpannableString strSpan = new SpannableString("Select a location");
        if(myLocationChecked)
        {

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                findPreference("Location").setEnabled(false);
                // The span runs over the whole title, from 0 to its length.
                strSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, strSpan.length(), 0);
                findPreference("Location").setTitle(strSpan);
            }
            else {
                // The recursive call with false unchecks the switch while the permission dialog is
                // showing.
                updateLocationPreferences(false);
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 10);            }
        }
        else
        {
            ((SwitchPreference) findPreference("MyLocation")).setChecked(false);
            findPreference("Location").setEnabled(true);
            strSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, strSpan.length(), 0);
            findPreference("Location").setTitle(strSpan);
        }
    }

    /**
     * Code 10 matches the request above; only grantResults[0], the coarse permission, is checked.
     * A grant turns MyLocation back on and disables manual Location, and anything else keeps
     * manual mode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((SwitchPreference) findPreference("MyLocation")).setChecked(true);
                updateLocationPreferences(true);
            }
            else {
                updateLocationPreferences(false);
            }
        }
    }

    /**
     * Selects by key which stored per-widget value to apply to the preference and its field; a
     * null preference or an unrecognised key does nothing.
     */
    private void initPreferenceValue(Preference pref) {
        if (pref != null) {
            // Load the stored value for each known key
            if ("Location".equals(pref.getKey())) {
                loadSavedLocation();
            }
            else if ("MyLocation".equals(pref.getKey())) {
                boolean myLocationSetting = WidgetPreferenceStore.getUseMyLocation(getApplicationContext(), widgetId);
                SwitchPreference myLocationSwitchBox = (SwitchPreference) findPreference("MyLocation");
                myLocationSwitchBox.setChecked(myLocationSetting);
                // Applies the Location item state for the loaded switch value; this may prompt for
                // permission right away.
                syncLocationToggle();
            }
            else if ("WidgetUpdateFrequencyInMinutes".equals(pref.getKey())) {
                updateFrequency = WidgetPreferenceStore.getUpdateFrequency(getApplicationContext(), widgetId);
                // The stored int is set as a string, such as 30 becoming "30"; getEntry returns
                // its label, or null when no entry has that value.
                ListPreference updateFrequencyPreference = (IntListPreference) pref;
                updateFrequencyPreference.setValue(String.valueOf(updateFrequency));
                pref.setSummary(updateFrequencyPreference.getEntry());
            }
            else if ("BackgroundColor".equals(pref.getKey())) {
                String backgroundStyle = WidgetPreferenceStore.getBackgroundColor(getApplicationContext(), widgetId);
                ListPreference backgroundColorPreference = (ListPreference) pref;
                backgroundColorPreference.setValue(backgroundStyle);
                pref.setSummary(backgroundColorPreference.getEntry());
                backgroundColor = backgroundColorPreference.getValue();
            }
            else if ("ListType".equals(pref.getKey())) {
                String listTypeValue = WidgetPreferenceStore.getListType(getApplicationContext(), widgetId);
                ListPreference listTypePreference = (ListPreference) pref;
                listTypePreference.setValue(listTypeValue);
                pref.setSummary(listTypePreference.getEntry());
                listType = listTypePreference.getValue();
            }
        }
    }

    /**
     * One store call writes location, configured as true, the MyLocation flag, frequency, list
     * type and background; location may be null when MyLocation is on.
     */
    void saveWidgetSettings(boolean myLocation) {
        WidgetPreferenceStore.saveSettings(getApplicationContext(), widgetId, location, true, myLocation, updateFrequency, listType, backgroundColor);
    }

    /**
     * Only request code 0 with RESULT_OK and a non-null location extra changes the field and the
     * summary.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 0:
                    if (data != null) {
                        Location location = data.getParcelableExtra("au.com.garvilor.weatherzonewebservice.location");
                        if (location != null) {
                            this.location = location;
                            showLocationSummary(location);
                        }
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any key change re-syncs the Location item with the MyLocation switch.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        syncLocationToggle();
    }

    // Creates the layout for the settings page, but with a toolbar for back navigation.
    @Override
    public void setContentView(int layoutResID) {
        // Inflates the toolbar frame using a temporary LinearLayout just for layout params, then
        // places the requested layout inside content_wrapper.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.settings_activity, new LinearLayout(this), false);
        toolbar = contentView.findViewById(R.id.action_bar);
        // Back navigation only finishes, keeping whatever result was last set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        // Installs the frame on the window directly, so this override is not called again.
        getWindow().setContentView(contentView);
    }
}
