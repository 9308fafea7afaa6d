package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Button;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

/**
 * Settings screen of the flat widgets: subclasses load their preference screen; adding the widget
 * saves the chosen location, clock, date, theme, transparency and tap action and has
 * GarvilorWidgetService fetch its data.
 */
public class FlatWidgetConfigurationActivity extends PreferenceActivity {

    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    GarvilorLocation widgetLocation;
    boolean clockEnabled = true;
    String clockPackage;
    String clockClass;
    boolean showDate = true;
    int widgetTheme;
    int widgetTransparency;
    int tapAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        loadPreferences();
        Button add = new Button(this);
        add.setId(R.id.button_add_widget);
        add.setText(android.R.string.ok);
        add.setOnClickListener(v -> addWidget());
        getListView().addFooterView(add);
    }

    public void loadPreferences() {
    }

    void addWidget() {
        saveWidgetPrefs(PreferencesProvider.getInstance().getProLoginAuthenticated(this) >= 245);
        Intent update = new Intent(GarvilorKeys.getActionUpdateData(this)).setClass(this, GarvilorWidgetReceiver.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        update.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", true);
        sendBroadcast(update);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    void saveWidgetPrefs(boolean pro) {
    }
}
