package au.com.garvilor.android.weatherzonefreeapp;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

/**
 * This class handles events received from WidgetManager, such as
 * onUpdate etc.
 */
public class GarvilorWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = "GarvilorWidgetProvider";

    /**
     * When a widget is deleted we also want to delete all the shared preferences for that widget
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // A null id array is skipped rather than iterated; each id present has its stored widget
        // preferences cleared.
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                LogManager.d(3, LOG_TAG, "onDeleted(" + appWidgetIds[i] + ")");

                // Clear any stored preferences for this widget
                PreferencesProvider.getInstance().clearWidgetPrefs(context, appWidgetIds[i]);
            }
        }
    }

    /**
     * When the last widget is disabled, we could stop any schedules etc.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogManager.d(3, LOG_TAG, "onDisabled()");
    }

    /**
     * Called when the first widget is added.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        LogManager.d(3, LOG_TAG, "onEnabled()");
    }

    /**
     * Handle any intents we receive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        LogManager.d(3, LOG_TAG, "onReceive()");
        String apiLevel = android.os.Build.VERSION.SDK;
        String versionRelease = android.os.Build.VERSION.RELEASE;

        /*
         * For Cupcake (API level 3 or Android 1.5) widget delete events are handled manually.
         */

        String action = intent.getAction();

        // Delete events are routed by hand only when both the action is the widget-deleted
        // broadcast and the platform reports SDK "3" or release "1.5"; every other action,
        // including deletes on later releases, goes to the superclass dispatcher.
        if ((apiLevel.equals("3") || versionRelease.equals("1.5")) &&
                AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
            // A delete broadcast without a widget id extra yields INVALID_APPWIDGET_ID, and then
            // no preferences are cleared.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] {appWidgetId});
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Called when widgets need updating - sends a broadcast to update the widget data
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // Zero is sent when the update covers no widgets, several widgets, or a null array; only a
        // single-widget update carries that widget's real id.
        int appWidgetId = 0;

        if (appWidgetIds != null) {

            // If there is only 1 widget, get the ID of that widget (else 0)
            final int N = appWidgetIds.length;
            if (N == 1) {
                appWidgetId = appWidgetIds[0];
            }

            for (int i = 0; i < N; i++) {
                LogManager.d(3, LOG_TAG, "onUpdate(" + appWidgetIds[i] + ")");
            }
        } else {
            appWidgetId = 0;
            LogManager.d(3, LOG_TAG, "onUpdate(null)");
        }

        // Check the previous version in case the app has been upgraded
        final int fromVersion = PreferencesProvider.getInstance().checkPreviousVersion(context);
        // Any value other than -1 is passed on as the version to upgrade from, so -1 is the only
        // result treated as needing no upgrade here.
        if (fromVersion != -1) {
            PreferencesProvider.getInstance().upgradePrefs(context, fromVersion);
        }

        // Broadcast intents to update the data for the widget
        final Intent intent = new Intent();
        // Preferences are upgraded before this broadcast goes out, so the data update started by
        // it reads upgraded preferences.
        intent.setAction(GarvilorKeys.getActionUpdateData(context));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        LogManager.d(3, LOG_TAG, "Sending broadcast to update data for widget: " + appWidgetId);
        context.sendBroadcast(intent);

    }
}
