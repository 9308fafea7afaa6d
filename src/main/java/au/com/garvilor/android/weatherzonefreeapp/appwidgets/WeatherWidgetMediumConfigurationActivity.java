/*
 * Lets the user configure one home-screen weather widget on a preference screen, then stores the
 * choices under that widget's id and redraws it. onCreate wraps the layout with a toolbar, reads
 * the widget id from the launch intent, inflates the preference XML and attaches change listeners.
 * It then walks the preference tree so that each known key is loaded from WidgetPreferenceStore
 * into both the on-screen item and the fields location, updateFrequency, backgroundColor and
 * listType. Those fields are the shared state that the listeners update and that
 * saveWidgetSettings writes back when Save is pressed. The location comes either from
 * LocationListActivity, returned through onActivityResult, or from the device when the MyLocation
 * switch is on and a location permission is granted.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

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
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.WeatherWidgetMedium;
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper;
import au.com.garvilor.android.weatherzonefreeapp.prefs.IntListPreference;
import au.com.garvilor.weatherzonewebservice.model.Location;

import widgetprefs.WidgetPreferenceStore;
import widgetprefs.WidgetRefresher;

import utils.ToastHelper;

import data.LoaderHandle;
import data.ValueHolder;

/**
 * Returns the widget id with RESULT_OK on save and RESULT_CANCELED otherwise, which is the result
 * contract Android uses for app widget configuration activities.
 */
public class WeatherWidgetMediumConfigurationActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Starts at 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so an intent with no extras
     * at all is also caught by the invalid-id check in onCreate.
     */
    public int widgetId;
    public String logTag = "ConfigurationActivity";
    /**
     * Stays null until a saved location loads or the picker returns one; Save refuses to continue
     * while this is null and MyLocation is off.
     */
    protected Location location;
    /**
     * Minutes between updates, loaded from the store and replaced with the parsed list value on
     * change; if parsing fails it keeps its previous value.
     */
    protected int updateFrequency;
    /**
     * Only takes values found in widget_background_values, both on load through the ListPreference
     * and on change.
     */
    protected String backgroundColor;
    /**
     * Loaded from the store during init and saved back as is, because no change listener is
     * attached to the ListType preference.
     */
    protected String listType;
    private LoaderHandle configStore;
    private ValueHolder<String> valueStore;
    /**
     * Assigned inside the overridden setContentView, so it is null until that call has run.
     */
    private Toolbar toolbar;

    /**
     * Validates, persists and closes: with no picked location and MyLocation off it shows a toast
     * and stays open; otherwise it saves, refreshes all widgets, redraws this one and returns
     * RESULT_OK.
     */
    View.OnClickListener saveClickListener = view -> {
        boolean myLocationSetting = ((SwitchPreference) findPreference("MyLocation")).isChecked();

        if(location == null && !myLocationSetting) {
            ToastHelper.showToast(WeatherWidgetMediumConfigurationActivity.this.getApplicationContext(), R.string.widget_select_location, true);
            return;
        }

        Context context = getApplicationContext();

        // Writes the settings before the refresh and update calls below run.
        saveWidgetSettings(myLocationSetting);
        Intent widgetUpdate = new Intent();

        WidgetRefresher.refreshWidgets(context);
        WeatherWidgetMedium.updateWidget(context, widgetId);

        // This OK result with the id replaces the canceled result preset in onCreate.
        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    };

    /**
     * Cancel sets RESULT_CANCELED with no data, unlike the preset result from onCreate, which
     * carries the widget id.
     */
    View.OnClickListener cancelClickListener = this::onCancelClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the portrait_only resource flag is false, the system decides the orientation.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            // Allow rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Goes through the override of setContentView below, which also assigns toolbar; the
        // toolbar title call further down depends on this running first.
        setContentView(R.layout.widget_config_layout);

        // Bind the action for the save button.
        findViewById(R.id.widget_config_save_button).setOnClickListener(saveClickListener);
        findViewById(R.id.widget_config_cancel_button).setOnClickListener(cancelClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // If the extras lack the id, the default INVALID_APPWIDGET_ID is used.
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Presets a canceled result carrying the widget id, so leaving by back or toolbar
            // navigation reports cancellation for this widget.
            setResult(RESULT_CANCELED, resultValue);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

        // The preferences must exist before the findPreference calls below, which dereference and
        // cast what they return.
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
                    // Parses, for example, "30" to 30; on bad input the field is left unchanged,
                    // yet the change is still accepted.
                    updateFrequency = Integer.valueOf(frequencyValue);
                } catch (NumberFormatException e) {
                    Log.w(logTag, "Could not cast update frequency integer");
                }

                // The values array and the labels array are parallel: a match at index 2 shows the
                // third label as the summary, and no match leaves the summary as it was.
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
        // Unlike frequency, the field here changes only when the new value is found in the values
        // array.
        backgroundColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Figure out what the value is, then find the string we need to show.
                String colorValue = (String) newValue;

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

        // Each toggle goes through updateLocationPreferences, which may request location
        // permission.
        Preference myLocationSwitchBox = getPreferenceScreen().findPreference("MyLocation");
        myLocationSwitchBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean myLocationSelected = ((Boolean) o).booleanValue();
                onMyLocationToggled(WeatherWidgetMediumConfigurationActivity.this, myLocationSelected);
                return true;
            }
        });

        // Walk down the whole tree!
        PreferenceScreen screen = this.getPreferenceScreen();
        // Top-level items can be categories, so initPreferenceTree recurses into them to reach the
        // leaf preferences.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference prefToInit = screen.getPreference(i);
            initPreferenceTree(prefToInit);
        }

        configStore = UrlHelper.getLoaderHandle(getApplicationContext());
        valueStore = UrlHelper.getValueHolder();
        setLocationClickListener();
    }

    /**
     * Depth-first: categories are expanded, and any other preference, including a nested
     * PreferenceScreen, goes straight to initPreferenceValue.
     */
    private void initPreferenceTree(Preference prefToInit) {
        if(prefToInit instanceof PreferenceCategory) {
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
     * Static bridge so that the anonymous listener can reach the instance method.
     */
    static void onMyLocationToggled(WeatherWidgetMediumConfigurationActivity _this, boolean myLocationSelected) {
        _this.updateLocationPreferences(myLocationSelected);
    }

    static void startLocationPicker(WeatherWidgetMediumConfigurationActivity _this) {
        _this.openLocationList();
    }

    private void onCancelClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Request code 0 matches openLocationList. A location extra, when present, replaces the field
     * and the summary; other codes, non-OK results and missing extras change nothing.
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
     * The chosen location comes back in onActivityResult under request code 0.
     */
    private void openLocationList() {
        Intent locationListIntent = new Intent(this, LocationListActivity.class);
        locationListIntent.setAction("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION");
        startActivityForResult(locationListIntent, 0);
    }

    /**
     * A null stored location leaves the Location summary as the XML declares it.
     */
    private void loadSavedLocation() {
        location = WidgetPreferenceStore.getLocation(getApplicationContext(), widgetId);

        if (location != null) {
            showLocationSummary(location);
        }
    }

    /**
     * Builds "Name, State", or "Name, Country" when the state is null or empty, or "Name, " when
     * both are missing; a null name gives an empty summary. For example, name "Perth" with state
     * "WA" yields "Perth, WA".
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
     * Does nothing if the preference screen or the Location preference is absent.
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
                startLocationPicker(WeatherWidgetMediumConfigurationActivity.this);
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * Re-applies the Location item's state from the switch's current checked value.
     */
    private void syncLocationToggle() {
        SwitchPreference myLocationSwitchBox = (SwitchPreference) findPreference("MyLocation");
        boolean myLocationSelected = myLocationSwitchBox.isChecked();
        updateLocationPreferences(myLocationSelected);
    }

    /**
     * With MyLocation on and either coarse or fine permission granted, it greys out and disables
     * manual Location. Without permission it first reverts to manual mode, then requests both
     * permissions under code 10. With MyLocation off it unchecks the switch and enables Location
     * with a white title.
     */
    private void updateLocationPreferences(boolean myLocationChecked) {
        SpannableString strSpan = new SpannableString("Select a location");
        if(myLocationChecked)
        {
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                findPreference("Location").setEnabled(false);
                // The span covers the whole title, from index 0 to its length.
                strSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, strSpan.length(), 0);
                findPreference("Location").setTitle(strSpan);
            }
            else {
                // Recursing with false unchecks the switch, so the screen shows manual mode while
                // the permission dialog is pending.
                updateLocationPreferences(false);
                ActivityCompat.requestPermissions(this,
                        new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION }, 10);
            }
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
     * Only the first result is read, which is coarse location given the request order. A grant
     * re-checks the switch and disables manual selection; a denial keeps manual mode.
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
     * Any key change re-syncs the Location item with the MyLocation switch.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        syncLocationToggle();
    }

    /**
     * Dispatches on the key to load this widget's stored value into both the preference and the
     * matching field; null preferences and unknown keys are ignored.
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
                // Applies the enabled or disabled state of Location for the loaded switch value,
                // which may trigger a permission request.
                syncLocationToggle();
            }
            else if ("WidgetUpdateFrequencyInMinutes".equals(pref.getKey())) {
                updateFrequency = WidgetPreferenceStore.getUpdateFrequency(getApplicationContext(), widgetId);
                // The stored int is set as its decimal string, for example 60 becomes "60";
                // getEntry then gives that value's label, or null if the list has no such value.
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
     * Marks the widget as configured and writes every setting under its id; location may be null
     * here when MyLocation is on.
     */
    void saveWidgetSettings(boolean myLocation) {
        WidgetPreferenceStore.setConfigured(getApplicationContext(), widgetId, true);
        WidgetPreferenceStore.setUseMyLocation(getApplicationContext(), widgetId, myLocation);
        WidgetPreferenceStore.setLocation(getApplicationContext(), widgetId, location);
        WidgetPreferenceStore.setUpdateFrequency(getApplicationContext(), widgetId, updateFrequency);
        WidgetPreferenceStore.setBackgroundColor(getApplicationContext(), widgetId, backgroundColor);
        WidgetPreferenceStore.setListType(getApplicationContext(), widgetId, listType);
    }

    // Creates the layout for the settings page, but with a toolbar for back navigation.
    @Override
    public void setContentView(int layoutResID) {
        // The settings_activity frame is inflated with a throwaway LinearLayout only for layout
        // params, not attached to it; the requested layout then goes into content_wrapper beneath
        // the toolbar.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.settings_activity, new LinearLayout(this), false);
        toolbar = contentView.findViewById(R.id.action_bar);
        // Navigation just finishes, so the result stays whatever was last set, normally the
        // canceled result from onCreate.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        // Sets the window content directly, so this override is not re-entered.
        getWindow().setContentView(contentView);
    }
}
