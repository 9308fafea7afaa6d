/*
 * Configuration screen for adding an older-style widget, with its controls built in code rather
 * than from a layout. onCreate reads the widget id and sets the result to cancelled. It stacks a
 * location button, a my-location checkbox seeded from the widget's stored preferences, a clock app
 * button and an OK button. addWidget stores the checkbox into the widget's preferences and calls
 * the saveWidgetPrefs hook. It then broadcasts an update to GarvilorWidgetReceiver and returns the
 * widget id with RESULT_OK.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import au.com.garvilor.android.weatherzonefreeapp.LocationsActivityNew;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity;
import au.com.garvilor.android.weatherzonelib.model.WidgetPreferences;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

/**
 * Settings screen of the older widgets: the location (picked and stored for the widget by
 * LocationsActivityNew), my location and the clock app; adding the widget saves its settings
 * (subclasses say which) and has GarvilorWidgetService fetch its data.
 */
public class WidgetConfigurationActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id extra, and onCreate then
     * finishes at once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private CheckBox myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default, so leaving the screen any way other than through addWidget
        // tells the host not to place the widget.
        setResult(RESULT_CANCELED);
        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        Button location = new Button(this);
        location.setId(R.id.widget_config_location);
        location.setText("Select a location");
        // Started without asking for a result, so nothing returns here; the id extra tells the
        // picker which widget it is for.
        location.setOnClickListener(v -> startActivity(new Intent(this, LocationsActivityNew.class)
                .putExtra("au.com.garvilor.android.weatherzonelib.search_for_widget", true)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)));
        myLocation = new CheckBox(this);
        myLocation.setId(R.id.widget_config_my_location);
        myLocation.setText("Use my location");
        // Starts from the widget's stored setting, so reopening the screen shows the saved choice.
        myLocation.setChecked(PreferencesProvider.getInstance().getWidgetPreferences(this, appWidgetId).useCurrentLocation());
        Button clockApp = new Button(this);
        clockApp.setId(R.id.widget_config_clock_app);
        clockApp.setText("Clock app");
        // Request code 0; onActivityResult does not check the code, since this is the only
        // activity started for a result.
        clockApp.setOnClickListener(v -> startActivityForResult(new Intent(this, GarvilorWidgetClockAppSelectActivity.class), 0));
        Button add = new Button(this);
        add.setId(R.id.button_add_widget);
        add.setText(android.R.string.ok);
        add.setOnClickListener(v -> addWidget());
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.addView(location);
        rows.addView(myLocation);
        rows.addView(clockApp);
        rows.addView(add);
        setContentView(rows);
    }

    /** The picker has stored the chosen clock app; the widget clock opens it instead of the default one. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            PreferencesProvider.getInstance().setWidgetUseDefaultClockApp(this, false);
        }
    }

    void addWidget() {
        // The stored preferences are read, changed only in the current-location flag and written
        // back, so a location stored by the picker stays as it was.
        WidgetPreferences widgetPrefs = PreferencesProvider.getInstance().getWidgetPreferences(this, appWidgetId);
        widgetPrefs.setUseCurrentLocation(myLocation.isChecked());
        PreferencesProvider.getInstance().setWidgetPrefs(this, appWidgetId, widgetPrefs);
        // Lightning and the other pro features need the pro login, as on the radar screen.
        saveWidgetPrefs(PreferencesProvider.getInstance().getProLoginAuthenticated(this) >= 245);
        // Sent after saving, explicitly to GarvilorWidgetReceiver, with the widget id.
        Intent update = new Intent(GarvilorKeys.getActionUpdateData(this)).setClass(this, GarvilorWidgetReceiver.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        update.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", true);
        sendBroadcast(update);
        // The widget id must be echoed back for the host to accept the configuration.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    /**
     * Empty here; addWidget calls it once, after the current-location flag is saved.
     */
    void saveWidgetPrefs(boolean pro) {
    }
}
