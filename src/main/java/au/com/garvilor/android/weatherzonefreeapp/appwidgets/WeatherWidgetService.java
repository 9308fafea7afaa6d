/*
 * Keeps home-screen weather widgets current by running queued update requests on the IntentService
 * worker thread. Static helpers build intents for three requests: update one widget, update all
 * widgets, and update all clocks. Alarms fire the last two through fixed PendingIntents. An
 * all-widgets or all-clocks request fans out into one per-widget intent for each widget, marked
 * redraw-only when it comes from a clock tick. Each per-widget run first re-arms or cancels the
 * weather and clock alarms. It then draws cached data, fetches fresh data, stores it in
 * WidgetPrefs and draws again. onCreate must have set the repository and serializer before any
 * intent is handled.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.upgrade.UpgradeManager;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.GarvilorSerializer;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.remote.GarvilorRemoteDataSource;

import java.util.Random;

import org.joda.time.DateTime;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WeatherWidgetService extends IntentService {
    private static final String TAG = "WxWidgetService";
    /**
     * Converts LocalWeather to and from the string form stored per widget in WidgetPrefs. It is
     * set in onCreate, so getCachedData and getData work only after that.
     */
    private GarvilorSerializer<String> mSerializer;

    private static final IntentFilter mIntentFilter = new IntentFilter();

    static {
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    /**
     * An {@link GarvilorRemoteDataSource} instance used to obtain weather data from the network and cache.
     */
    private GarvilorRemoteDataSource mGarvilorRepository;

    /**
     * Intent action to update a specific widget ID (either weather or time)
     */
    private static final String ACTION_UPDATE_WIDGET = "au.com.garvilor.android.v5.appwidgets.action.UPDATE_WIDGET";
    /**
     * Extra to specify which appwidget ID to update in {@link #ACTION_UPDATE_WIDGET}
     */
    private static final String EXTRA_APPWIDGET_ID = "au.com.garvilor.android.v5.appwidgets.extra.APPWIDGET_ID";
    /**
     * The bundle of options that we received from AppWidgetManager
     */
    private static final String EXTRA_APPWIDGET_OPTIONS = "au.com.garvilor.android.v5.appwidgets.extra.APPWIDGET_OPTIONS";
    /**
     * The boolean to set if we will do only refresh the clock
     */
    private static final String EXTRA_REDRAW_ONLY = "au.com.garvilor.android.v5.appwidgets.extra.REDRAW_ONLY";

    /**
     * Intent action to update all currently active widgets
     */
    private static final String ACTION_UPDATE_ALL_WIDGETS = "au.com.garvilor.android.v5.appwidgets.action.UPDATE_ALL_WIDGETS";
    private static final String ACTION_UPDATE_ALL_CLOCKS = "au.com.garvilor.android.v5.appwidgets.action.UPDATE_ALL_CLOCKS";

    private static final int REQUEST_UPDATE_WIDGET = 1;
    /**
     * Fixed request codes make each helper return an equal PendingIntent on every call. Arming an
     * alarm therefore replaces the pending one, and cancel matches the one that was armed.
     */
    private static final int REQUEST_UPDATE_ALL_WIDGETS = 2;
    private static final int REQUEST_UPDATE_ALL_CLOCKS = 3;

    /**
     * IntentService names its single worker thread with this string, and queued requests run on it
     * one at a time in arrival order.
     */
    public WeatherWidgetService() {
        super("WeatherWidgetService");
    }

    private boolean anyWidgetsEnabled() {
        return WidgetPrefs.anyWidgetsEnabled(getApplicationContext());
    }

    private void cancelClockAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent updateClocksIntent = getUpdateAllClocksPendingIntent(getApplicationContext());
        am.cancel(updateClocksIntent);
    }

    private void cancelUpdateWidgetAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent updateWidgetIntent = getUpdateAllWidgetsPendingIntent(getApplicationContext());
        am.cancel(updateWidgetIntent);
    }

    /**
     * Returns null when nothing is stored for this widget. Otherwise it deserializes the string
     * that getData saved.
     */
    private LocalWeather getCachedData(int appWidgetId) {
        String data = WidgetPrefs.getCachedData(getApplicationContext(), appWidgetId);
        if (data != null) {
            return mSerializer.deserializeLocalWeather(data);
        } else {
            return null;
        }
    }

    /**
     * Runs synchronously on the worker thread. It overwrites the widget's cache only when a result
     * arrives, so a failed fetch keeps the last good data and returns null.
     */
    private LocalWeather getData(int appWidgetId, Location location) {
        GarvilorDataSource.LocalWeatherResult localWeatherResult = mGarvilorRepository.getLocalWeatherSync(9, location, UnitPreferences.getRollover(this));
        if (localWeatherResult != null && localWeatherResult.localWeather != null) {
            WidgetPrefs.setCachedData(getApplicationContext(), appWidgetId, mSerializer.serializeLocalWeather(localWeatherResult.localWeather));
        }

        return localWeatherResult != null ? localWeatherResult.localWeather : null;
    }

    /**
     * Returns a uniform integer in [-max, max]. For max 5: min is -5, nextInt(11) yields 0..10,
     * and adding -5 shifts that to -5..5.
     */
    private int getRandomizer(final int max) {
        final int min = 0 - max;
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * scheduleNextClockUpdate arms this same PendingIntent and cancelClockAlarm cancels it, which
     * works because both calls build equal intents.
     */
    public static PendingIntent getUpdateAllClocksPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, WeatherWidgetService.class);
        alarmIntent.setAction(ACTION_UPDATE_ALL_CLOCKS);

        return PendingIntent.getService(context, REQUEST_UPDATE_ALL_CLOCKS, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getUpdateAllWidgetsPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, WeatherWidgetService.class);
        alarmIntent.setAction(ACTION_UPDATE_ALL_WIDGETS);

        return PendingIntent.getService(context, REQUEST_UPDATE_ALL_WIDGETS, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handle the update widget action in the background thread with the provided
     * parameters.
     */
    private void handleActionUpdate(int appWidgetId, Bundle options, boolean redrawOnly) {
        // With no enabled widget both alarms are cancelled, so the periodic chain stops until
        // another request arrives.
        if (!anyWidgetsEnabled()) {
            cancelUpdateWidgetAlarm();
            cancelClockAlarm();
        } else {
            // Clock-tick redraws skip this so they don't keep pushing the weather alarm later.
            // Each weather run must set the next one because set() fires only once.
            if (!redrawOnly) {
                scheduleNextWeatherWidgetUpdate();
            }

            // While any clock is enabled, the minute alarm is re-armed on every run, weather or
            // clock.
            if (WidgetPrefs.anyClocksEnabled(getApplicationContext())) {
                scheduleNextClockUpdate();
            } else {
                cancelClockAlarm();
            }
        }

        LocalWeather localWeather = null;

        // An unconfigured widget is drawn with null data, which leaves only the views the updater
        // sets up itself.
        if (widgetIsEnabled(appWidgetId)) {
            Location widgetLocation = WidgetPrefs.getWidgetLocation(getApplicationContext(), appWidgetId);

            if (widgetLocation == null) {
                Log.w(TAG, "Widget " + appWidgetId + " has null location");
            }

            // The cached copy is kept apart so it can be shown immediately and reused if the fetch
            // yields nothing.
            LocalWeather cachedData = getCachedData(appWidgetId);
            localWeather = cachedData;

            // Redraw-only runs stop at the cached data and never touch the network.
            if (!redrawOnly) {
                // display old data before updating
                updateViews(appWidgetId, localWeather);

                // A widget with a null location skips the fetch and keeps its cached data.
                if (widgetLocation != null) {
                    localWeather = getData(appWidgetId, widgetLocation);
                }

                if (localWeather == null) {
                    localWeather = cachedData;
                }
            }

            // Second draw for a weather run: it shows fresh data, or the cached copy when the
            // fetch returned null.
            updateViews(appWidgetId, localWeather);
        } else {
            updateViews(appWidgetId, localWeather);
        }
    }

    /**
     * fromClockUpdate becomes each widget's redraw-only flag. When no widget of this provider
     * exists, no per-widget run happens, so nothing re-arms the alarms from this path.
     */
    private void handleActionUpdateAllWidgets(boolean fromClockUpdate) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(getApplicationContext());
        // Only instances of GarvilorWidgetProviderLarge are updated. Each one becomes its own
        // queued intent, not work done inline.
        int ids[] = mgr.getAppWidgetIds(new ComponentName(this, GarvilorWidgetProviderLarge.class));

        for (int appWidgetId : ids) {
            startActionUpdate(this, appWidgetId, null, fromClockUpdate);
        }
    }

    private void scheduleNextClockUpdate() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        DateTime now = new DateTime();

        // Rounds to the start of the next minute, e.g. 10:42:37.500 becomes 10:43:00.000, so clock
        // redraws land on minute boundaries.
        now = now.withSecondOfMinute(0).withMillisOfSecond(0).plusMinutes(1);

        // An RTC alarm uses wall-clock time and does not wake a sleeping device. It fires once and
        // is re-armed by the run it triggers.
        alarmMgr.set(AlarmManager.RTC, now.getMillis(), getUpdateAllClocksPendingIntent(getApplicationContext()));
    }

    private void scheduleNextWeatherWidgetUpdate() {
        int updateFrequency = WidgetPrefs.getWidgetUpdateFrequencyInMinutes(getApplicationContext());

        // With a 30-minute frequency the next update falls 25 to 35 minutes from now. The jitter
        // of ±5 comes from getRandomizer.
        DateTime nextUpdate = new DateTime().plusMinutes(updateFrequency + getRandomizer(5));
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC, nextUpdate.getMillis(), getUpdateAllWidgetsPendingIntent(getApplicationContext()));
    }

    /**
     * Start the service to update a single widget in a background thread
     */
    public static void startActionUpdate(Context context, int appWidgetId, Bundle options, boolean fromClockUpdate) {
        // Any exception from building or starting the service is printed and dropped, so callers
        // never see a failure.
        try {
            Intent intent = new Intent(context, WeatherWidgetService.class);
            intent.setAction(ACTION_UPDATE_WIDGET);
            intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
            // Clock-driven requests travel as redraw-only, and handleActionUpdate then skips both
            // the fetch and the weather alarm.
            intent.putExtra(EXTRA_REDRAW_ONLY, fromClockUpdate);

            if (options != null) {
                intent.putExtra(EXTRA_APPWIDGET_OPTIONS, options);
            }

            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the fan-out with no options and no redraw flag, so it is handled like an alarm-fired
     * weather update.
     */
    public static void startActionUpdateAllWidgets(Context context) {
        Intent intent = new Intent(context, WeatherWidgetService.class);
        intent.setAction(ACTION_UPDATE_ALL_WIDGETS);
        context.startService(intent);
    }

    /**
     * Builds a fresh view set on every call, and with null data pushes only the updater's base
     * views. Notifying the forecasts list makes its collection reload. Exceptions are printed and
     * not rethrown.
     */
    private void updateViews(int appWidgetId, LocalWeather localWeather) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            WeatherWidgetViewsUpdater widgetViews = new WeatherWidgetViewsUpdater(getApplicationContext(), appWidgetId, appWidgetManager);

            if (localWeather != null) {
                widgetViews.setData(localWeather);
            }

            appWidgetManager.updateAppWidget(appWidgetId, widgetViews.getRemoteViews());
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_forecasts_list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean widgetIsEnabled(final int appWidgetId) {
        return WidgetPrefs.getWidgetConfigured(getApplicationContext(), appWidgetId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService calls onCreate before any onHandleIntent, so these are ready for every
        // request.
        mGarvilorRepository = Injection.provideGarvilorRemote(getApplicationContext());
        mSerializer = Injection.provideGsonStringSerializer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The upgrade check runs before every request, on the worker thread.
        UpgradeManager.getInstance(getApplicationContext()).checkForUpgrade();

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_WIDGET.equals(action)) {
                // An intent without an ID yields 0.
                final int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0);
                final Bundle options = intent.getBundleExtra(EXTRA_APPWIDGET_OPTIONS);
                final boolean updateClock = intent.getBooleanExtra(EXTRA_REDRAW_ONLY, false);
                handleActionUpdate(appWidgetId, options, updateClock);
            } else if (ACTION_UPDATE_ALL_WIDGETS.equals(action)) {
                handleActionUpdateAllWidgets(false);
            } else if (ACTION_UPDATE_ALL_CLOCKS.equals(action)) {
                handleActionUpdateAllWidgets(true);
            }
        }
    }
}
