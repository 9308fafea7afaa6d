package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

/**
 * Settings screen of the older widgets: adding the widget saves its settings (subclasses say
 * which) and has GarvilorWidgetService fetch its data.
 */
public class WidgetConfigurationActivity extends Activity {

    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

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
        Button add = new Button(this);
        add.setId(R.id.button_add_widget);
        add.setText(android.R.string.ok);
        add.setOnClickListener(v -> addWidget());
        setContentView(add);
    }

    void addWidget() {
        // Lightning and the other pro features need the pro login, as on the radar screen.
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
