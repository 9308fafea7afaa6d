package au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetClassicService;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;

/**
 * The classic clock widget (layout widget_large): WeatherWidgetClassicService fetches its weather
 * and draws it through WeatherWidgetViewsClassicUpdater, and keeps its clock alarm.
 */
public class ClockWidget extends AppWidgetProvider {

    /** Redraws one widget and fetches its weather; called by its settings screen after saving. */
    public static void updateWidget(Context context, int appWidgetId) {
        WeatherWidgetClassicService.startActionUpdate(context, appWidgetId, null, false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is updated separately by its id.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // A deleted widget's settings are removed, so nothing stays stored under its id.
            WidgetPrefs.clearWidgetPrefs(context, appWidgetId);
        }
    }
}
