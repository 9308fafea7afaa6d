/*
 * Redraws one radar widget off the main thread. startActionUpdate sends an explicit intent
 * carrying the update action and the widget id. IntentService queues it and runs onHandleIntent on
 * its worker thread, which calls RadarWidget.updateWidget.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import au.com.garvilor.android.weatherzonefreeapp.appwidgets.RadarWidget;

/** Redraws one radar widget with its saved settings (after its configuration screen saved them). */
public class RadarWidgetUpdateService extends IntentService {
    private static final String ACTION_UPDATE = "au.com.garvilor.android.v5.appwidgets.radar.action.UPDATE";

    public RadarWidgetUpdateService() {
        // The name given to the worker thread.
        super("RadarWidgetUpdateService");
    }

    public static void startActionUpdate(Context context, int appWidgetId) {
        Intent intent = new Intent(context, RadarWidgetUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, any other action, or a missing widget id is ignored.
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                RadarWidget.updateWidget(getApplicationContext(), appWidgetId);
            }
        }
    }
}
