/*
 * Drives the large home-screen weather widget: it schedules a periodic JobScheduler job per
 * widget, keyed by the widget id, and each run of `UpdateJob` broadcasts `SCHEDULED_UPDATE` back
 * to this provider. Every update path ends in `setupAndUpdate`, which redraws each widget at once
 * from its cached weather and then starts an `AsyncTaskRunner`. That task fetches fresh data on a
 * worker thread, caches it and redraws on the main thread. The static repository and serializer
 * are shared by these steps and must be set by `setupAndUpdate` or `onEnabled` before
 * `getCachedData` or `getData` run. A main-thread `WidgetUpdateJob` loop repeats the whole refresh
 * every 4 seconds until a fetch succeeds or a widget is deleted.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.analytics.FirebaseAnalyticsClient;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetViewsUpdater;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.services.Utils;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.GarvilorSerializer;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.remote.GarvilorRemoteDataSource;

/**
 * BroadcastReceiver responsible for managing Garvilor app Widgets.
 * <p>
 * This class receives appWidget broadcasts and schedules data updates to widgets.
 */
public class GarvilorWidgetProviderLarge extends AppWidgetProvider {
    /**
     * Action that `UpdateJob` broadcasts and `onReceive` matches to trigger a refresh; `onEnabled`
     * also registers it with `LocalBroadcastManager`.
     */
    public static final String SCHEDULED_UPDATE = "au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge.SCHEDULED_UPDATE";
    private static final String SYMBOL_DEGREE = "\u00B0";
    private static final String TAG = "WxWidgetProvider";
    /**
     * Shared repeating-update loop; it stays null until `onEnabled` creates it, so the null checks
     * in `onReceive`, `onDeleted` and `onPostExecute` skip it until then.
     */
    static WidgetUpdateJob mWidgetUpdateJob;
    /**
     * Written by `setupAndUpdate` and `onEnabled` and read by `getData` and `getCachedData`; those
     * two dereference these fields without checks.
     */
    private static GarvilorRemoteDataSource mGarvilorRepository;
    private static GarvilorSerializer<String> mSerializer;
    private static Units.TemperatureUnits mTemperatureUnits;
    /**
     * Each row holds a display label, a package name and an activity class name for a known clock
     * app.
     */
    private static final String[][] sClockImpls = new String[][]{
            {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
            {"Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
            {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
    };

    /**
     * Because jobs are scheduled with the widget id as the job id, this cancels that widget's
     * periodic update job. It cancels only a job that is currently pending; if none matches, it
     * does nothing.
     */
    private static void cancelAlarm(Context context, int jobID) {

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
        for (JobInfo j : allPendingJobs) {
            if (j.getId() == jobID) {
                scheduler.cancel(jobID);
                Log.i("TAG", "Cancelled Job with ID:" + jobID);
            }
        }


    }

    /**
     * Returns the stored JSON deserialized, or null when this widget has nothing cached yet.
     */
    static LocalWeather getCachedData(int appWidgetId, Context context) {
        String data = WidgetPrefs.getCachedData(context, appWidgetId);
        if (data != null) {
            return mSerializer.deserializeLocalWeather(data);
        }
        return null;
    }

    /**
     * Blocking network call, so it is only run from `doInBackground`. The cache is rewritten only
     * when both the result and its `localWeather` are non-null, so a failed fetch keeps the
     * previous cached data. The method returns null in either failure case.
     */
    private static LocalWeather getData(int appWidgetId, Location location, Context context) {
        GarvilorDataSource.LocalWeatherResult data = mGarvilorRepository.getLocalWeatherSync(9, location, UnitPreferences.getRollover(context));
        if (data != null && data.localWeather != null) {
            WidgetPrefs.setCachedData(context, appWidgetId, mSerializer.serializeLocalWeather(data.localWeather));
        }
        return data != null ? data.localWeather : null;
    }

    /**
     * Opens the system alarm list; `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is
     * started from a widget `PendingIntent` rather than from an activity.
     */
    private static Intent getSystemClockIntent(Context context) {
        Intent clockIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return clockIntent;
    }

    /**
     * `userClock[0]` is the package and `userClock[1]` the activity class. `getActivityInfo`
     * serves only as an existence check: an app that is not installed throws
     * `NameNotFoundException`, and the method returns null.
     */
    private static Intent getUserClockIntent(String[] userClock, Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();

        if (userClock == null || TextUtils.isEmpty(userClock[0]) || TextUtils.isEmpty(userClock[1])) {
            return null;
        }
        ComponentName comp = new ComponentName(userClock[0], userClock[1]);
        try {
            pm.getActivityInfo(comp, PackageManager.GET_META_DATA);
            intent.setComponent(comp);
            return intent;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Could not get user clock", e);
            return null;
        }
    }

    /**
     * Tapping the time opens a clock app only when this widget's centre panel is set to "clock";
     * otherwise the click handler is left as it is.
     */
    private static void setClock(int appWidgetId, RemoteViews views, Context context) {
        String panel = WidgetPrefs.getWidgetCentrePanel(context, appWidgetId);
        if ("clock".equals(panel)) {
            setClockApp(appWidgetId, views, context);
        }
    }

    /**
     * Uses the system alarm screen when no clock app is saved and the chosen app otherwise.
     * Passing `appWidgetId` as the request code keeps each widget's `PendingIntent` distinct, so
     * `FLAG_UPDATE_CURRENT` does not overwrite another widget's intent. Any failure is swallowed
     * and leaves the time view without a click action.
     */
    private static void setClockApp(int appWidgetId, RemoteViews views, Context context) {
        try {
            String[] userClockApp = WidgetPrefs.getWidgetClockApp(context);
            Intent clockIntent = (userClockApp == null || TextUtils.isEmpty(userClockApp[0]) || TextUtils.isEmpty(userClockApp[1])) ?
                    getSystemClockIntent(context) : getUserClockIntent(userClockApp, context);
            views.setOnClickPendingIntent(R.id.widget_time,
                    PendingIntent.getActivity(context, appWidgetId, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by WeatherWidgetConfigurationActivity after it saved the widget's settings: renews the
     * widget's job at the saved frequency and redraws it.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        // The job is renewed first so that the saved frequency applies, and then every widget is
        // redrawn.
        setupJob(context, appWidgetId);
        setupAndUpdate(context, true);
    }

    /**
     * Public entry point for a full refresh of every instance of this provider; it delegates to
     * the private overload, which looks up the widget ids itself.
     */
    public static void setupAndUpdate(Context context) {
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), GarvilorWidgetProviderLarge.class.getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        setupAndUpdate(context, true);
    }

    private static void setupAndUpdate(Context context, boolean isMissingData) {
        Utils.startLocationJob(context, 14);

        ComponentName thisAppWidget = new ComponentName(context, GarvilorWidgetProviderLarge.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        // These shared fields are refreshed before the loop so that `getCachedData` and the
        // background `getData` calls find them set.
        mGarvilorRepository = Injection.provideGarvilorRemote(context);
        mSerializer = Injection.provideGsonStringSerializer();

        Log.w("TAG", "Widgets " + appWidgetIds.length);

        for (int i = 0; i < appWidgetIds.length; i++) {
            try {
                Log.w("TAG", "updating widget: " + appWidgetIds[i]);
                Location widgetLocation = WidgetPrefs.getWidgetLocation(context, appWidgetIds[i]);
                // A missing location is only logged. Cached data is still drawn, and the
                // background task then returns null without a network call.
                if (widgetLocation == null) {
                    Log.w(TAG, "Widget " + appWidgetIds[i] + " has null location");
                }
                LocalWeather cachedData = getCachedData(appWidgetIds[i], context);
                WeatherWidgetViewsUpdater wwvu = new WeatherWidgetViewsUpdater(context, appWidgetIds[i], appWidgetManager);

                // Drawing the cache first gives the widget content immediately.
                // `notifyAppWidgetViewDataChanged` makes the forecast collection view reload its
                // items too.
                if (cachedData != null) {
                    wwvu.setData(cachedData);
                    appWidgetManager.updateAppWidget(appWidgetIds[i], wwvu.getRemoteViews());
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_forecasts_list);
                }

                // Per-widget count of refresh attempts, raised by one each pass; for example, a
                // stored 3 becomes 4.
                int count = WidgetPrefs.getWidgetCounter(appWidgetIds[i], context);
                WidgetPrefs.setWidgetCounter(context, appWidgetIds[i], ++count);
                try {

                    // A new task is created per widget because an `AsyncTask` instance can execute
                    // only once.
                    AsyncTaskRunner runner = new AsyncTaskRunner();
                    MyTaskParams params = new MyTaskParams(appWidgetManager, appWidgetIds[i], context);
                    runner.execute(params);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets up a periodic Job, at the user's widget update frequency, that triggers a widget update.
     *
     * @param context       Context provided by AppWidgetProvider calling methods.
     * @param appWidgetJobId ID of appWidget to be be updated.
     */
    private static void setupJob(Context context, int appWidgetJobId) {
        try {
            Log.w("TAG", "Setting up job for large widget");
            // Minutes to milliseconds, e.g. 30 gives 30 × 60 × 1000 = 1,800,000. This is int
            // arithmetic, so values above 35,791 minutes overflow. Newer Android versions raise
            // periods under 15 minutes to that minimum.
            int updatePeriodMillis = WidgetPrefs.getWidgetUpdateFrequencyInMinutes(context) * 60 * 1000;

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Clears any job already pending under this widget's id before a new one is built with
            // the same id.
            cancelAlarm(context, appWidgetJobId);
            JobInfo.Builder builder = new JobInfo.Builder(
                    appWidgetJobId, new ComponentName(context, UpdateJob.class));
            // Continue running even after reboot
            builder.setPersisted(true);
            builder.setPeriodic(updatePeriodMillis);

            // The job runs only while some network connection is available.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the widget as active in analytics, then refreshes every widget of this provider, not
     * only the ids passed in.
     */
    private void updateAppWidgets(Context context, int[] appWidgetIds, Bundle bundle, boolean isMissingData) {
        Analytics.get(context).setUserProperty(FirebaseAnalyticsClient.WIDGET_ACTIVE, "on");
        setupAndUpdate(context, true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        boolean hasForecast = true;
        int w, h;
        // Lock screen widgets are not updated here
        if (!((Build.VERSION.SDK_INT >= 17) && (AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD == newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN)))) {
            w = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            h = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Although only one widget's options changed, this refreshes all widgets.
            updateAppWidgets(context, new int[]{appWidgetId}, newOptions, hasForecast);
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Called in response to the {@link AppWidgetManager#ACTION_APPWIDGET_DELETED} broadcast when one
     * or more AppWidget instances have been deleted.  Override this method to implement your own
     * clean-up operations when widget instances are removed.
     *
     * @param context Context
     * @param appWidgetIds Array of AppWidget identifiers
     * @see #onReceive(Context, Intent)
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Deletes this widget's stored settings and cache, and cancels its job, whose id
                // equals the widget id.
                WidgetPrefs.clearWidgetPrefs(context, appWidgetId);
                cancelAlarm(context, appWidgetId);
            }
        }
        // The loop is shared by all widgets, so deleting any one stops the repeating refresh for
        // all of them.
        if (mWidgetUpdateJob != null) {
            Log.e(TAG, "mWidgetUpdateJob cancelled on deleting widget");
            mWidgetUpdateJob.stopUpdates();
        }
        Analytics.get(context).setUserProperty(FirebaseAnalyticsClient.WIDGET_ACTIVE, "off");
    }

    /**
     * Called in response to the {@link AppWidgetManager#ACTION_APPWIDGET_DISABLED} broadcast, which
     * is sent when the last widget instance is removed. You override this method to do the final
     * cleanup for any work needed, such as closing a database used by the widget.
     *
     * @param context Context
     * @see #onReceive(Context, Intent)
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs after the last instance is removed, dropping every widget's stored preferences at
        // once.
        WidgetPrefs.clearAllWidgetPrefs(context);
    }

    /**
     * Called in response to the {@link AppWidgetManager#ACTION_APPWIDGET_ENABLED} broadcast, sent
     * when an instance of an AppWidget provider is created and there were previously no host- hosted
     * provider instances.  This method is only invoked when the first instance is created not when
     * any additional instances are created.
     *
     * @param context Context
     * @see #onReceive(Context, Intent)
     */

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(SCHEDULED_UPDATE));
        mSerializer = Injection.provideGsonStringSerializer();
        mTemperatureUnits = UnitPreferences.temperatureUnits(context);
        mGarvilorRepository = Injection.provideGarvilorRemote(context);
        mSerializer = Injection.provideGsonStringSerializer();

        ComponentName thisAppWidget = new ComponentName(context, GarvilorWidgetProviderLarge.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        // Reschedules the periodic job for each widget that already exists; `setupJob` cancels the
        // old job again itself.
        for (int appWidgetId : appWidgetIds) {
            try {
                cancelAlarm(context, appWidgetId);
                setupJob(context, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Creates the loop at most once per process but does not start it here. For an
        // `ACTION_APPWIDGET_ENABLED` broadcast, `super.onReceive` calls this method, and
        // `onReceive` then starts the loop at its final check.
        if (mWidgetUpdateJob == null) {
            mWidgetUpdateJob = new WidgetUpdateJob(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "mWidgetUpdateJob called");
                    setupAndUpdate(context, true);
                }
            });
        }
        setupAndUpdate(context, true);
        Analytics.get(context).setUserProperty(FirebaseAnalyticsClient.WIDGET_ACTIVE, "off");
    }

    /**
     * This is the implementation of BroadcastReceiver.onReceive().
     * <p/>
     * <p>Whenever this method is called, it allows we can check the intent to determine if a widget
     * was removed and pass the appWidgetIds to the onDeleted() method, which in turn calls
     * GarvilorWidgetProviderLarge#onDeleted(Context, int[]).
     *
     * @param c     Context
     * @param intent The intent that was broadcast.
     */

    @Override
    public void onReceive(Context c, Intent intent) {
        Log.d(TAG, "onReceive(" + intent + ")");
        Log.w("TAG", "onReceive(" + intent + ")");
        // The base class dispatches the standard widget actions to `onUpdate`, `onDeleted`,
        // `onEnabled`, `onDisabled` and `onAppWidgetOptionsChanged` before the custom handling
        // below.
        super.onReceive(c, intent);

        if (SCHEDULED_UPDATE.equals(intent.getAction())) {
            setupAndUpdate(c, true);
        }
        // An options change therefore refreshes twice: once through `super.onReceive` →
        // `onAppWidgetOptionsChanged` and once here.
        if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
            setupAndUpdate(c, true);
        }
        // Restarting with stop-then-start clears any pending post before `startUpdates` runs the
        // refresh immediately and reposts it. This keeps a single 4-second chain, although it
        // repeats the refresh that was just done above.
        if (SCHEDULED_UPDATE.equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
            if (mWidgetUpdateJob != null) {
                mWidgetUpdateJob.stopUpdates();
                mWidgetUpdateJob.startUpdates();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Gives each widget its own periodic job, then redraws all of them.
        for (int appWidgetId : appWidgetIds) {
            setupJob(context, appWidgetId);
        }
        setupAndUpdate(context);
    }

    /**
     * JobScheduler exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class UpdateJob extends JobService {


        @Override
        public boolean onStartJob(JobParameters params) {

            Intent intentNotifyAppWidget = new Intent(SCHEDULED_UPDATE);
            Log.w("TAG", "Sending broadcast for large widget");
            // The explicit component makes the broadcast reach this provider, whose `onReceive`
            // handles `SCHEDULED_UPDATE`.
            sendBroadcast(new Intent(this, GarvilorWidgetProviderLarge.class).setAction(SCHEDULED_UPDATE));
            // Returning false tells the scheduler that the work is done once this method returns.
            return false;

        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // Returning false asks the scheduler not to retry an interrupted run; the periodic
            // schedule itself continues.
            return false;
        }
    }

    /**
     * Repeats `widgetUpdater` every `UPDATE_INTERVAL` ms on the main thread, from `startUpdates`
     * until `stopUpdates` clears the handler.
     */
    public class WidgetUpdateJob {
        /**
         * Bound to the main looper, so `setupAndUpdate` runs on the UI thread; its network work
         * happens in `AsyncTaskRunner`.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final int UPDATE_INTERVAL = 4000;

        // Runs the updater and reschedules itself every UPDATE_INTERVAL ms
        private final Runnable mStatusChecker = new Runnable() {
            @Override
            public void run() {
                // The next run is posted only after this one returns, so an exception thrown by
                // the updater ends the chain.
                widgetUpdater.run();
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };

        private Runnable widgetUpdater;

        public WidgetUpdateJob(Runnable widgetUpdater) {
            this.widgetUpdater = widgetUpdater;
        }

        /**
         * Runs the first iteration synchronously on the calling thread. Callers stop before they
         * start, so only one chain of posts is pending at a time.
         */
        public void startUpdates() {
            synchronized (this) {
                mStatusChecker.run();
            }
        }

        public void stopUpdates() {
            synchronized (this) {
                // A null token removes every pending message on this handler, which only ever
                // carries `mStatusChecker`.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Does not inspect the intent: any broadcast it receives refreshes every widget.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupAndUpdate(context);
        }
    }

    /**
     * Fetches one widget's weather off the main thread. The fields set in `doInBackground` are
     * read back in `onPostExecute` to redraw that same widget.
     */
    private static class AsyncTaskRunner extends AsyncTask<MyTaskParams, Void, LocalWeather> {

        private int appWidgetId;
        private AppWidgetManager appWidgetManager;
        private Context context;

        @Override
        protected LocalWeather doInBackground(MyTaskParams... params) {

            // Only the first parameter is used; `setupAndUpdate` passes exactly one.
            appWidgetId = params[0].getmAppWidgetId();
            appWidgetManager = params[0].getAppWidgetManager();
            Location location = WidgetPrefs.getWidgetLocation(params[0].getContext(), appWidgetId);
            LocalWeather localWeather = null;
            context = params[0].getContext();
            // A widget with no saved location skips the network call and yields null.
            localWeather = location != null ? getData(appWidgetId, location, context) : null;
            return localWeather == null ? localWeather : localWeather;

        }

        @Override
        protected void onPostExecute(LocalWeather localWeather) {
            try {
                WeatherWidgetViewsUpdater wwvu = new WeatherWidgetViewsUpdater(context, appWidgetId, appWidgetManager);
                // A null result leaves the cached view in place. A successful fetch for any widget
                // stops the shared 4-second loop, so retries continue only until data arrives.
                if (localWeather != null) {
                    if (mWidgetUpdateJob != null) {
                        Log.d(TAG, "cancelling update widget job");
                        mWidgetUpdateJob.stopUpdates();
                    }
                    wwvu.setData(localWeather);
                    appWidgetManager.updateAppWidget(appWidgetId, wwvu.getRemoteViews());
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_forecasts_list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bundles the manager, widget id and context because `AsyncTask` accepts a single parameter
     * type.
     */
    private static class MyTaskParams {
        private int mAppWidgetId;
        private Context mContext;
        private AppWidgetManager appWidgetManager;

        public MyTaskParams(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
            this.appWidgetManager = appWidgetManager;
            this.mAppWidgetId = appWidgetId;
            this.mContext = context;
        }

        public AppWidgetManager getAppWidgetManager() {
            return appWidgetManager;
        }

        public Context getContext() {
            return mContext;
        }

        public int getmAppWidgetId() {
            return mAppWidgetId;
        }
    }

}
