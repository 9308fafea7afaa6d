/*
 * Runs a home-screen radar widget in which each placed widget has its own one-shot alarm aimed at
 * MyBroadcastReceiver. When any of these alarms fires, every widget's alarm is re-armed and every
 * widget is refreshed. A refresh picks the widget's location from preferences and fetches the
 * radar animator on an AsyncTask background thread, keeping the first composited frame and its
 * timestamp. Back on the main thread it center-crops that frame to the widget's aspect ratio and
 * pushes RemoteViews whose click opens LocalWeatherActivity. The data source and compositor sit in
 * static fields that handleActionUpdate sets before starting the task that reads them, so that
 * order must hold.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.analytics.FirebaseAnalyticsClient;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.RadarWidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.utils.ImageUtils;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositor;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Implementation of App Widget functionality.
 */
public class RadarWidget extends AppWidgetProvider {

    private static final String TAG ="TAG";
    private static final int UPDATE_FREQUENCY_IN_MINUTES = 30;
    private static final int REQUEST_UPDATE_WIDGET = 1;

    private static final IntentFilter mIntentFilter = new IntentFilter();

    static {
        mIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
    }
    /**
     * Shared by all widgets; each handleActionUpdate call overwrites both, and
     * AsyncTaskRunner.doInBackground reads them on its worker thread.
     */
    private static GarvilorDataSource mGarvilorRepository;
    private static AnimatorCompositor mAnimatorCompositor;


    /**
     * Rebuilds the PendingIntent exactly as setupJob does (same receiver class, request code equal
     * to the widget id, flags 0) so AlarmManager finds and cancels that widget's alarm. With no
     * extras, the request code alone tells widgets apart.
     */
    private static void cancelAlarm(final Context context, int widgetId){
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, widgetId, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    /**
     * Loads the latest radar image for the given widget in the background
     * and then redraws the widget.
     */
    private static void handleActionUpdate(final int appWidgetId, Context context) {
        mGarvilorRepository = Injection.provideGarvilorRepository(context);
        mAnimatorCompositor = au.com.garvilor.weatherzonewebservice.Injection.provideAnimatorCompositor(context);

        // One params object carries the context and id into the background and brings the file,
        // timestamp and click intent back out.
        final MyTaskParams task = new MyTaskParams();
        task.setContext(context);
        task.setmAppWidgetId(appWidgetId);
        // The result is applied on the main thread in onPostExecute, which calls updateViews.
        new AsyncTaskRunner().execute(task);
    }

    /**
     * Refreshes every RadarWidget instance without touching alarms; an empty id array does
     * nothing.
     */
    private static void handleActionUpdateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RadarWidget.class));
        for (int appWidgetId : appWidgetIds)
            handleActionUpdate(appWidgetId, context);
    }

    /**
     * The alarms fire only once, so each widget's alarm is cancelled and re-armed here to keep the
     * chain going. Exceptions are caught per widget so one failing id does not stop the rest, and
     * all widgets are refreshed afterwards.
     */
    public static void setupAndUpdate(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RadarWidget.class));
        for (int appWidgetId : appWidgetIds){
            try {
                cancelAlarm(context, appWidgetId);
                setupJob(context,appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handleActionUpdateAllWidgets(context);
    }

    /**
     * Reads the widget's saved frequency as a string and parses it, falling back to 10 when it is
     * missing or not numeric. For example, "30" gives 30 * 60 * 1000 = 1,800,000 ms after now.
     */
    private static void setupJob(final Context context, int appWidgetId){
        try{
            int updateFrequencyMinutes;
            try {
                updateFrequencyMinutes = Integer.parseInt(RadarWidgetPrefs.getUpdateFrequency(appWidgetId));
            } catch (Exception e) {
                e.printStackTrace();
                updateFrequencyMinutes = 10;
            }
            // a 10 minute setting (or an unreadable one) is scheduled as 15 minutes
            if(updateFrequencyMinutes == 10) updateFrequencyMinutes = 15;
            // The product is computed in int and then widened, so it stays exact only up to about
            // 35,791 minutes.
            long updateFrequencyMillis = updateFrequencyMinutes * 60 * 1000;
            Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
            // Using the widget id as the request code gives each widget its own PendingIntent, and
            // the same one is rebuilt by cancelAlarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Alarm type 0 is RTC_WAKEUP: wall-clock time that wakes the device. On API 23+ the
            // alarm fires even in Doze; older releases use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) alarmManager.setExactAndAllowWhileIdle(0, System.currentTimeMillis() + updateFrequencyMillis, pendingIntent);
            else alarmManager.set(0, System.currentTimeMillis() + updateFrequencyMillis, pendingIntent);

        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Renews one widget's alarm at its saved frequency and redraws it; called by its configuration
     * screen and RadarWidgetUpdateService.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        cancelAlarm(context, appWidgetId);
        setupJob(context, appWidgetId);
        handleActionUpdate(appWidgetId, context);
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        handleActionUpdate(appWidgetId, context);
    }

    /**
     * Builds fresh RemoteViews and sets only the parts that are non-null. Because updateAppWidget
     * replaces the widget's views, any part left unset shows the layout's default.
     */
    private static void updateViews(int appWidgetId, File compositedFile, String timestamp, PendingIntent intent, Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews("au.com.garvilor.android.weatherzonefreeapp", R.layout.radar_widget);

        if (intent != null) {
            views.setOnClickPendingIntent(R.id.radar_image, intent);
        }

        if (compositedFile != null) {
            String imagePath = compositedFile.getAbsolutePath();
            BitmapDrawable bmpDrawable = (BitmapDrawable) Drawable.createFromPath(imagePath);
            if(bmpDrawable != null) {
                Bitmap originalImage = bmpDrawable.getBitmap();
                final int originalWidth = originalImage.getWidth();
                final int orignalHeight = originalImage.getHeight();

                // The widget's min width and max height come from the host's options and are used
                // as its target aspect ratio.
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

                Bitmap cropped = null;

                if (null != options) {
                    final int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    final int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                    float widgetRatio = (float) minWidth / maxHeight;

                    float originalRatio = (float) originalWidth / orignalHeight;

                    // The widget is wider than the image, so rows are trimmed evenly from top and
                    // bottom. Example: a 400x300 image in a 250x110 widget gives a ratio of 2.27
                    // and newHeight 176, so deltaHeight = 150 - 88 = 62 and rows 62 to 238 are
                    // kept.
                    if (widgetRatio > originalRatio) {
                        float newHeight = (float) originalWidth / widgetRatio;
                        int deltaHeight = (int) ((orignalHeight / 2) - (newHeight / 2f));

                        Bitmap croppedBmp = Bitmap.createBitmap(originalImage, 0, deltaHeight, originalWidth, (int) newHeight);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The crop is round-tripped through a JPEG at quality 10, which loses
                        // detail, and decoded with the shared ImageUtils options before being
                        // placed in RemoteViews.
                        croppedBmp.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                        byte[] bytes = stream.toByteArray();
                        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                        cropped = BitmapFactory.decodeStream(in, null, ImageUtils.getOptimisedOptions());
                    } else if (widgetRatio < originalRatio) {
                        float newWidth = (float) orignalHeight * widgetRatio;

                        int deltaWidth = (int) ((originalWidth / 2) - (newWidth / 2f));
                        Bitmap croppedBmp = Bitmap.createBitmap(originalImage, deltaWidth, 0, (int) newWidth, orignalHeight);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        croppedBmp.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                        byte[] bytes = stream.toByteArray();
                        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                        cropped = BitmapFactory.decodeStream(in, null, ImageUtils.getOptimisedOptions());
                    }
                }
                // If the ratios are equal or the options bundle is null, no crop is made and the
                // image view keeps the layout's default even though the file loaded.
                if(cropped != null){
                    views.setImageViewBitmap(R.id.radar_image, cropped);
                }
            }
        }
        if (timestamp != null) {
            views.setTextViewText(R.id.text_radar_timestamp, timestamp);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The flag stays true, and the widget is refreshed, unless on API 17+ the host reports the
     * keyguard category. A missing category counts as the home screen.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        boolean isKeyguard = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD == newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN)) {
            isKeyguard = false;
        }

        if(isKeyguard) {
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Marks the analytics property off on every deletion, even when other radar widgets remain;
     * only the deleted ids lose their preferences.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Analytics.get(context).setUserProperty(FirebaseAnalyticsClient.WIDGET_ACTIVE, "off");

        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            RadarWidgetPrefs.clearWidgetPrefs(appWidgetId);
        }
    }

    /**
     * Runs when the last instance is removed. After all preferences are cleared, it cancels alarms
     * for any ids the manager still reports, catching errors per widget.
     */
    @Override
    public void onDisabled(Context context) {
        // When the user removes all widgets, clean up all preferences
        RadarWidgetPrefs.clearAllWidgetPrefs();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RadarWidget.class));
        for (int widgetId : appWidgetIds){
            try {
                cancelAlarm(context, widgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the first instance is placed; it arms every widget's alarm and starts a refresh
     * before flagging the widget as active.
     */
    @Override
    public void onEnabled(Context context) {
        setupAndUpdate(context);
        Analytics.get(context).setUserProperty(FirebaseAnalyticsClient.WIDGET_ACTIVE, "on");
    }

    /**
     * Refreshes only the ids the system passes in and leaves alarms unchanged.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        Analytics.get(context).setUserProperty(FirebaseAnalyticsClient.WIDGET_ACTIVE, "on");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super dispatches to onEnabled, onUpdate and the other callbacks. For enable and update
        // broadcasts, a second full refresh is then posted 5 seconds later on the main-thread
        // Handler, so those widgets are refreshed twice.
        super.onReceive(context, intent);
        if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleActionUpdateAllWidgets(context);
                }
            }, 5000);
        }
    }

    /**
     * Target of every per-widget alarm; whichever widget's alarm fires, all alarms are re-armed
     * and all widgets refreshed.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupAndUpdate(context);
        }
    }

    /**
     * doInBackground does the blocking fetch and compositing off the main thread; onPostExecute
     * runs on the main thread, where RemoteViews are built and pushed.
     */
    private static class AsyncTaskRunner extends AsyncTask<MyTaskParams, Void, MyTaskParams> {

        @Override
        protected MyTaskParams doInBackground(MyTaskParams... args) {
            MyTaskParams params = args[0];
            Intent garvilorIntent = new Intent(params.getContext(), LocalWeatherActivity.class);
            garvilorIntent.setAction(Intent.ACTION_VIEW);

            Location location = null;
            // The widget either follows the last known device location or uses a location saved
            // for that widget.
            if(RadarWidgetPrefs.useMyLocation(params.getmAppWidgetId())) {
                location = LocationPreferences.getLastLocationLatLon(params.getContext());
            } else {
                location = RadarWidgetPrefs.getLocation(params.getmAppWidgetId());
            }
            // With no location there is no fetch, so the image and timestamp stay null, and the
            // click intent is still built but without a location extra.
            if(location != null) {
                GarvilorDataSource.LocalWeatherResult localWeatherResult  = mGarvilorRepository.getAnimatorSync(location, new AnimatorOptions(), UnitPreferences.getRollover(params.getContext()));
                if(localWeatherResult != null && localWeatherResult.localWeather != null) {
                    // Frame index 0 is used for both the image and the timestamp so the label
                    // matches the picture.
                    File compositedFile = mAnimatorCompositor.getCompositedFile(localWeatherResult.localWeather.getAnimator(), 0);
                    params.setCompositedFile(compositedFile);
                    if(localWeatherResult.localWeather.getAnimator() != null) {
                        params.setTimestamp(localWeatherResult.localWeather.getAnimator().getTimestampStringForIndex(0));
                    }
                }
                if(WidgetPrefs.widgetIsFollowingMyLocation(params.getContext(), params.getmAppWidgetId())) {
                    LocalWeatherActivity.markIntentAsRequestingMyLocationToBeFollowed(garvilorIntent);
                }
                garvilorIntent.putExtra("au.com.garvilor.android.v5.location", (android.os.Parcelable) location);
            }
            garvilorIntent.putExtra("au.com.garvilor.android.weatherzonefreeapp.SHOW_PAGE", 2);
            // SINGLE_TOP with CLEAR_TOP delivers the intent to an existing LocalWeatherActivity
            // instance, clearing any activities above it, instead of stacking a new one.
            garvilorIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            params.setGarvilorIntent(garvilorIntent);
            return params;
        }

        @Override
        protected void onPostExecute(MyTaskParams params) {
            // The widget id as the request code keeps click intents separate per widget, and
            // FLAG_CANCEL_CURRENT replaces any earlier one so the new extras take effect.
            PendingIntent intent = PendingIntent.getActivity(params.getContext(), params.getmAppWidgetId(), params.getGarvilorIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            updateViews(params.getmAppWidgetId(), params.getCompositedFile(), params.getTimestamp(), intent, params.getContext());
        }
    }

    /**
     * One instance is filled on the worker thread and then read on the main thread in
     * onPostExecute; nothing else shares it.
     */
    private static class MyTaskParams {

        private Context mContext;
        private int mAppWidgetId;
        private Intent garvilorIntent;
        private File compositedFile;
        private String timestamp;

        public MyTaskParams() {
        }

        public File getCompositedFile() {
            return compositedFile;
        }

        public void setCompositedFile(File compositedFile) {
            this.compositedFile = compositedFile;
        }

        public Context getContext() {
            return mContext;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        public Intent getGarvilorIntent() {
            return garvilorIntent;
        }

        public void setGarvilorIntent(Intent garvilorIntent) {
            this.garvilorIntent = garvilorIntent;
        }

        public int getmAppWidgetId() {
            return mAppWidgetId;
        }

        public void setmAppWidgetId(int mAppWidgetId) {
            this.mAppWidgetId = mAppWidgetId;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
