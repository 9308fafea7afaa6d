/*
 * Converts incoming broadcasts into starts of GarvilorWidgetService. A time or timezone change
 * starts the service with update_if_necessary false, whatever extras the intent carries. For any
 * other intent, extras are required, and the action selects one of three branches. A data update
 * forwards the widget id, two flags and a retry count. A clock update forwards only its action,
 * and a failed update forwards its action and the retry count. Any other action, or a non-time
 * action without extras, starts nothing.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import au.com.garvilor.android.weatherzonefreeapp.services.GarvilorWidgetService;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

/**
 * Turns update, clock and failure broadcasts into starts of GarvilorWidgetService, copying the
 * relevant extras across.
 */
public class GarvilorWidgetReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "GarvilorWidgetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        LogManager.d(3, LOG_TAG, "onReceive()");

        Bundle extras = intent.getExtras();
        Intent serviceIntent;

        String action = intent.getAction();

        // Checked before the extras test so that the system's time broadcasts still start the
        // service when they carry no extras. The invalid widget id, both flags false and a retry
        // count of 0 are written out explicitly rather than copied from the incoming intent.
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            LogManager.d(3, LOG_TAG, "Time changed, forcing widget update");
            serviceIntent = new Intent(context, GarvilorWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", false);
            serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location", false);
            serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", 0);
            context.startService(serviceIntent);
        } else if (extras != null) {
            // Missing extras fall back to the invalid widget id, both flags true and a retry count
            // of 0. For example, the widget providers' onUpdate puts only the widget id, so the
            // service receives that id with update_if_necessary true, fetch_new_current_location
            // true and retry count 0.
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
            boolean updateIfNecessary = extras.getBoolean(
                "au.com.garvilor.android.weatherzonelib.update_if_necessary", true);
            boolean fetchNewCurrentLocation = extras.getBoolean(
                "au.com.garvilor.android.weatherzonelib.fetch_new_current_location", true);
            int retryCount = extras.getInt("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", 0);

            /*
             *  Start the widget service to update the data for the widget
             */
            if (GarvilorKeys.getActionUpdateData(context).equals(action)) {
                LogManager.d(3, LOG_TAG, "Starting GarvilorWidgetService to update widgets");
                // No action is set on this service intent, unlike the clock and failure branches;
                // the data update is carried by its extras alone.
                serviceIntent = new Intent(context, GarvilorWidgetService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary",
                    updateIfNecessary);
                serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location",
                    fetchNewCurrentLocation);
                serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT",
                    retryCount);
                context.startService(serviceIntent);
            } else if (GarvilorKeys.getActionUpdateClock(context).equals(action)) {
                LogManager.d(3, LOG_TAG, "Starting GarvilorWidgetService to update clocks");
                // Only the action is forwarded; the widget id, flags and retry count read above
                // are dropped.
                serviceIntent = new Intent(context, GarvilorWidgetService.class);
                serviceIntent.setAction(GarvilorKeys.getActionUpdateClock(context));
                context.startService(serviceIntent);
            } else if (GarvilorKeys.getActionUpdateFailed(context).equals(action)) {
                LogManager.d(3, LOG_TAG, "Update failed, Starting GarvilorWidgetService to schedule retry");
                // Forwards the action and the incoming retry count unchanged; the widget id and
                // flags are not passed on.
                serviceIntent = new Intent(context, GarvilorWidgetService.class);
                serviceIntent.setAction(GarvilorKeys.getActionUpdateFailed(context));
                serviceIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT",
                    retryCount);
                context.startService(serviceIntent);
            }
        }
    }
}
