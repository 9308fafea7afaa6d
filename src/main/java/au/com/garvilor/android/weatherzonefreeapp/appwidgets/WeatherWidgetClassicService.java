/*
 * IntentService that handles widget refresh requests one at a time on its worker thread. A
 * single-widget request carries an id and a redraw-only flag; update-all and update-all-clocks
 * requests fan out into one single-widget request per ClockWidget instance. A full single update
 * blanks the widget, re-arms a randomized update-all alarm, draws cached weather straight away,
 * then fetches fresh data, caches it per widget in WidgetPrefs and redraws. The repository and
 * serializer are created in onCreate and used only on the worker thread.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.ClockWidget;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.upgrade.UpgradeManager;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.GarvilorSerializer;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.Random;

import org.joda.time.DateTime;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WeatherWidgetClassicService extends IntentService {
    public static final String ACTION_UPDATE_WIDGET = "au.com.garvilor.android.v5.appwidgets.action.UPDATE_WIDGET";
    public static final String ACTION_UPDATE_ALL_WIDGETS = "au.com.garvilor.android.v5.appwidgets.action.UPDATE_ALL_WIDGETS";
    private static final String ACTION_UPDATE_ALL_CLOCKS = "au.com.garvilor.android.v5.appwidgets.action.UPDATE_ALL_CLOCKS";

    private static final String EXTRA_APPWIDGET_ID = "au.com.garvilor.android.v5.appwidgets.extra.APPWIDGET_ID";
    private static final String EXTRA_APPWIDGET_OPTIONS = "au.com.garvilor.android.v5.appwidgets.extra.APPWIDGET_OPTIONS";
    private static final String EXTRA_REDRAW_ONLY = "au.com.garvilor.android.v5.appwidgets.extra.REDRAW_ONLY";
    private static final String TAG = "ClassicWidgetService";
    /**
     * Request codes keep the two service PendingIntents apart. With FLAG_UPDATE_CURRENT, repeated
     * calls return the same PendingIntent, so cancel matches what set scheduled.
     */
    private static final int REQUEST_UPDATE_WIDGET = 1;
    private static final int REQUEST_UPDATE_ALL_WIDGETS = 2;
    private static final int REQUEST_UPDATE_ALL_CLOCKS = 3;
    private GarvilorDataSource mGarvilorRepository;
    private GarvilorSerializer<String> mSerializer;

    /**
     * Returns null when no serialized weather is stored for the widget.
     */
    private LocalWeather getCachedData(int widgetId) {
        String serLocalWeather = WidgetPrefs.getCachedData(getApplicationContext(), widgetId);
        LocalWeather localWeather = null;
        if (serLocalWeather != null) {
            localWeather = mSerializer.deserializeLocalWeather(serLocalWeather);
        }
        return localWeather;
    }

    /**
     * Writes the cache only when a result arrives and returns null otherwise, so the caller can
     * fall back to cached data.
     */
    private LocalWeather getData(int widgetId, Location location) {
        GarvilorDataSource.LocalWeatherResult localWeatherResult = mGarvilorRepository.getLocalWeatherSync(9, location, UnitPreferences.getRollover(this));
        if (localWeatherResult != null && localWeatherResult.localWeather != null)
            WidgetPrefs.setCachedData(getApplicationContext(), widgetId, mSerializer.serializeLocalWeather(localWeatherResult.localWeather));
        return localWeatherResult != null ? localWeatherResult.localWeather : null;
    }

    /**
     * Starts this service to update the given widget. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUpdate(Context context, int widgetId, Bundle extras, boolean redrawOnly) {
        Intent intent = new Intent(context, WeatherWidgetClassicService.class);
        intent.setAction(ACTION_UPDATE_WIDGET);
        intent.putExtra(EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(EXTRA_REDRAW_ONLY, redrawOnly);
        if (extras != null) intent.putExtra(EXTRA_APPWIDGET_OPTIONS, extras);
        context.startService(intent);
    }

    public static PendingIntent getUpdateAllWidgetsPendingIntent(Context context) {
        Intent intent = new Intent(context, WeatherWidgetClassicService.class);
        intent.setAction(ACTION_UPDATE_ALL_WIDGETS);
        return PendingIntent.getService(context, REQUEST_UPDATE_ALL_WIDGETS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the PendingIntent for the clock action, which leads to a redraw-only pass over every
     * ClockWidget.
     */
    public static PendingIntent getUpdateAllClocksPendingIntent(Context context) {
        Intent intent = new Intent(context, WeatherWidgetClassicService.class);
        intent.setAction(ACTION_UPDATE_ALL_CLOCKS);
        return PendingIntent.getService(context, REQUEST_UPDATE_ALL_CLOCKS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public WeatherWidgetClassicService() {
        super("WeatherWidgetClassicService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGarvilorRepository = Injection.provideGarvilorRepository(getApplicationContext());
        mSerializer = Injection.provideGsonStringSerializer();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The upgrade check runs before every request, including a null intent.
        UpgradeManager.getInstance(getApplicationContext()).checkForUpgrade();
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_WIDGET.equals(action)) {
                // A missing id defaults to 0.
                final int widgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0);
                final Bundle extras = intent.getBundleExtra(EXTRA_APPWIDGET_OPTIONS);
                final boolean redrawOnly = intent.getBooleanExtra(EXTRA_REDRAW_ONLY, false);
                handleActionUpdate(widgetId, extras, redrawOnly);
            } else if (ACTION_UPDATE_ALL_WIDGETS.equals(action)) {
                handleActionUpdateAllWidgets(false);
            } else if (ACTION_UPDATE_ALL_CLOCKS.equals(action)) {
                handleActionUpdateAllWidgets(true);
            }
        }
    }

    /**
     * Enumerates ClockWidget ids and queues one single-widget intent each; IntentService handles
     * them after the current intent finishes. Clock passes use redrawOnly, so they neither fetch
     * nor reschedule.
     */
    private void handleActionUpdateAllWidgets(boolean redrawOnly) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, ClockWidget.class));
        for (int appWidgetId : appWidgetIds)
            startActionUpdate(this, appWidgetId, null, redrawOnly);
    }


    /**
     * Returns a uniform value in [-range, range]: for 5, nextInt(11) yields 0 to 10, and
     * subtracting 5 gives -5 to 5.
     */
    private int getRandomizer(int range) {
        Random r = new Random();
        int start = 0 - range;
        int end = 0 + range;
        return r.nextInt(end - start + 1) + start;
    }

    /**
     * Redraws the given widget, fetching fresh weather data unless only a
     * redraw is requested.
     */
    private void handleActionUpdate(final int appWidgetId, Bundle extras, boolean redrawOnly) {
        final Context mContext = getApplicationContext();

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Construct the RemoteViews object
        final RemoteViews views = new RemoteViews("au.com.garvilor.android.weatherzonefreeapp", R.layout.widget_large);
        // The widget first receives an empty large layout, which the later updateViews calls
        // replace.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        if (!redrawOnly) {
            scheduleNextWeatherWidgetUpdate();
        }

        final boolean anyWidgetsEnabled = anyWidgetsEnabled();

        // AlarmManager.set with the same PendingIntent replaces any earlier alarm, so only one
        // update-all alarm stays pending.
        if (anyWidgetsEnabled) {
            if (!redrawOnly) {
                scheduleNextWeatherWidgetUpdate();
            }
        }


        boolean widgetIsEnabled = widgetIsEnabled(appWidgetId);

        LocalWeather localWeather = null;
        // An unconfigured widget keeps localWeather null and is drawn without data.
        if (widgetIsEnabled) {
            Location widgetLocation = WidgetPrefs.getWidgetLocation(mContext, appWidgetId);
            LocalWeather cachedData = getCachedData(appWidgetId);
            localWeather = cachedData;

            // A full update shows cached data while the fetch runs and falls back to it if the
            // fetch fails; a redraw-only pass draws the cache once at the end.
            if (!redrawOnly) {
                updateViews(appWidgetId, cachedData);

                if (widgetLocation != null) localWeather = getData(appWidgetId, widgetLocation);
                if (localWeather == null) localWeather = cachedData;
            }
        }
        updateViews(appWidgetId, localWeather);
    }

    /**
     * Example: a 30-minute setting plus a randomizer of -5 to 5 schedules the next pass 25 to 35
     * minutes from now. RTC does not wake the device, so the alarm may be delivered late.
     */
    private void scheduleNextWeatherWidgetUpdate() {
        // Calculate the absolute time for the next update
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int updateFrequencyInMinutes = WidgetPrefs.getWidgetUpdateFrequencyInMinutes(getApplicationContext());
        int randomizer = getRandomizer(5);
        int updatedFrequencyPlusRandomiser = updateFrequencyInMinutes + randomizer;
        DateTime dt = new DateTime();
        dt = dt.plusMinutes(updatedFrequencyPlusRandomiser);
        alarmManager.set(AlarmManager.RTC, dt.getMillis(), getUpdateAllWidgetsPendingIntent(getApplicationContext()));
    }

    /**
     * Cancelling works because the PendingIntent is rebuilt identically to the one passed to set.
     */
    private void cancelUpdateWidgetAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getUpdateAllWidgetsPendingIntent(getApplicationContext()));
    }

    private void cancelClockAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getUpdateAllClocksPendingIntent(getApplicationContext()));
    }

    private boolean anyWidgetsEnabled() {
        return WidgetPrefs.anyWidgetsEnabled(getApplicationContext());
    }

    private boolean widgetIsEnabled(int widgetId) {
        return WidgetPrefs.getWidgetConfigured(getApplicationContext(), widgetId);
    }

    /**
     * A new updater is built per call; data is set only when non-null, and the updater's
     * RemoteViews are pushed either way.
     */
    private void updateViews(int widgetId, LocalWeather localWeather) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        WeatherWidgetViewsClassicUpdater widgetViewsUpdater =
                new WeatherWidgetViewsClassicUpdater(getApplicationContext(), widgetId, appWidgetManager);

        if (localWeather != null)
            widgetViewsUpdater.setData(localWeather);

        Log.w("TAG", "Updating views");
        appWidgetManager.updateAppWidget(widgetId, widgetViewsUpdater.getRemoteViews());

    }
}
