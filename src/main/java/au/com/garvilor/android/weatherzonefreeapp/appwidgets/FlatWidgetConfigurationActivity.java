/*
 * Configuration screen for adding a flat widget, built on a PreferenceActivity. onCreate reads the
 * widget id and sets the result to cancelled. It lets loadPreferences supply the screen, reads the
 * stored clock app and wires the Location and ClockApp rows to pickers whose results come back
 * through onActivityResult. The OK footer button runs addWidget, which copies the checkbox and
 * list values into fields and hands them to saveWidgetPrefs. It then broadcasts an update for the
 * widget to GarvilorWidgetReceiver and finishes with RESULT_OK.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.Button;

import au.com.garvilor.android.weatherzonefreeapp.LocationsActivityNew;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

/**
 * Settings screen of the flat widgets: subclasses load their preference screen (keys Location,
 * ClockEnabled, ClockApp, ShowDate, Theme, Transparency, TapAction); adding the widget saves the
 * chosen location, clock, date, theme, transparency and tap action and has GarvilorWidgetService
 * fetch its data.
 */
public class FlatWidgetConfigurationActivity extends PreferenceActivity {

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id extra, which makes onCreate
     * finish at once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Set only by a successful location pick (request 1); null until then.
     */
    GarvilorLocation widgetLocation;
    boolean clockEnabled = true;
    /**
     * Package and class name of the chosen clock app, both null when none is stored.
     */
    String clockPackage;
    String clockClass;
    boolean showDate = true;
    int widgetTheme;
    int widgetTransparency;
    int tapAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default result, so backing out or finishing early tells the widget host
        // not to place the widget.
        setResult(RESULT_CANCELED);
        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Must leave a preference screen holding the Location and ClockApp keys in place, since
        // findPreference below is used without a null check.
        loadPreferences();
        readClockApp();
        findPreference("Location").setOnPreferenceClickListener(p -> {
            startActivityForResult(new Intent(this, LocationsActivityNew.class)
                    .putExtra("au.com.garvilor.android.weatherzonelib.search_for_widget", true)
                    .putExtra("au.com.garvilor.android.weatherzonelib.save_on_click", false)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 1);
            return true;
        });
        findPreference("ClockApp").setOnPreferenceClickListener(p -> {
            startActivityForResult(new Intent(this, GarvilorWidgetClockAppSelectActivity.class), 2);
            return true;
        });
        Button add = new Button(this);
        add.setId(R.id.button_add_widget);
        add.setText(android.R.string.ok);
        add.setOnClickListener(v -> addWidget());
        getListView().addFooterView(add);
    }

    /**
     * Empty here; the preference screen comes from whatever a subclass puts in this method.
     */
    public void loadPreferences() {
    }

    /** The location comes back from LocationsActivityNew; the clock app picker stores its pick, read back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the location picker; its location is kept in widgetLocation and shown as
        // the Location row's summary.
        if (resultCode == RESULT_OK && requestCode == 1) {
            widgetLocation = data.getParcelableExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
            findPreference("Location").setSummary(widgetLocation.getName());
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // Request 2 is the clock picker: the stored pick replaces the default clock app, and
            // the fields are read again from preferences.
            PreferencesProvider.getInstance().setWidgetUseDefaultClockApp(this, false);
            readClockApp();
        }
    }

    private void readClockApp() {
        String[] clockApp = PreferencesProvider.getInstance().getWidgetClockApp(this);
        // The stored pick is a pair, index 0 the package and index 1 the class name.
        clockPackage = clockApp != null ? clockApp[0] : null;
        clockClass = clockApp != null ? clockApp[1] : null;
    }

    void addWidget() {
        clockEnabled = ((CheckBoxPreference) findPreference("ClockEnabled")).isChecked();
        showDate = ((CheckBoxPreference) findPreference("ShowDate")).isChecked();
        // Each list preference stores its choice as a numeric string, e.g. "2" becomes 2; a
        // non-numeric or missing value makes parseInt throw NumberFormatException.
        widgetTheme = Integer.parseInt(((ListPreference) findPreference("Theme")).getValue());
        widgetTransparency = Integer.parseInt(((ListPreference) findPreference("Transparency")).getValue());
        tapAction = Integer.parseInt(((ListPreference) findPreference("TapAction")).getValue());
        // The pro flag is true when the stored login value is 245 or more; saveWidgetPrefs
        // receives it after all fields are filled in.
        saveWidgetPrefs(PreferencesProvider.getInstance().getProLoginAuthenticated(this) >= 245);
        // The broadcast goes only after the settings are saved, sent explicitly to
        // GarvilorWidgetReceiver with the widget id.
        Intent update = new Intent(GarvilorKeys.getActionUpdateData(this)).setClass(this, GarvilorWidgetReceiver.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        update.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", true);
        sendBroadcast(update);
        // The result must carry the same widget id for the host to accept the configuration.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    /**
     * Empty here; called once from addWidget with the fields already read.
     */
    void saveWidgetPrefs(boolean pro) {
    }
}
