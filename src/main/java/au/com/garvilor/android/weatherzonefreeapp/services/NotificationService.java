/*
 * Posts weather notifications and keeps the alarms that refresh them. Each intent runs through
 * onHandleIntent on the service's worker thread, which picks a branch by action: schedule the
 * timed alarms, refresh the persistent notification, show the morning or evening notification, or
 * remove everything. The notification type stored in AdProviderPrefs decides which kind is active:
 * an ongoing notification refreshed by a chain of one-shot alarms, or notifications shortly after
 * 05:55 and 17:55. buildNotification fetches current and extended weather through a Volley queue
 * that onHandleIntent creates and stops around each intent, so those fetches only work inside that
 * call. The numbers 1, 2 and 3 stand for persistent, morning and evening in notification ids,
 * alarm types and location-fix requests, while the alarm PendingIntents use request codes 0, 1 and
 * 2.
 */
package au.com.garvilor.android.weatherzonefreeapp.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Time;

import au.com.garvilor.android.weatherzonefreeapp.LocationReceiver;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorActivityFree;
import au.com.garvilor.android.weatherzonefreeapp.MainActivity;
import au.com.garvilor.android.weatherzonefreeapp.icons.WeatherIconMap;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Conditions;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Forecast;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Weather;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.WeatherDetails;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.network.DateFormats;
import au.com.garvilor.android.weatherzonefreeapp.network.WeatherRequest2;
import au.com.garvilor.android.weatherzonefreeapp.providers.AdProviderPrefs;
import au.com.garvilor.android.weatherzonefreeapp.providers.DataProvider;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationNotFoundException;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;
import au.com.garvilor.android.weatherzonefreeapp.util.NumberFormatter;
import au.com.garvilor.android.weatherzonefreeapp.util.RequestQueueFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationService extends IntentService {

    private static final String TAG = "ForecastNotificationService";
    /**
     * Non-null only while onHandleIntent runs: it is created at the start of each intent and
     * stopped and cleared at the end, and the two fetch methods add their requests to it.
     */
    private RequestQueue requestQueue;
    /**
     * Set from each incoming intent's extra (default true) and read by the show and update methods
     * to decide whether a stale cached location should trigger a new fix.
     */
    private boolean fetchNewLocation = true;
    public NotificationService() {
        super("NotificationService");
    }

    public NotificationService(String name) {
        super(name);
    }

    /** The channel of the forecast notifications (created once; needed from Android 8). */
    private String forecastChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling this on every build is harmless, because creating a channel whose id already
        // exists does not make a second channel. The returned id must match the one registered
        // here.
        manager.createNotificationChannel(new NotificationChannel("forecast",
                getString(R.string.notification_channel_forecast), NotificationManager.IMPORTANCE_LOW));
        return "forecast";
    }

    /**
     * Fetches current and extended weather for the location and fills a builder. The extended data
     * is required; without it only a fallback text is set. With includeCityName true (morning and
     * evening) the title reads like "Sydney • 23°" and the text holds date, precis and range. With
     * it false (persistent) the title reads like "23° • precis" and the text holds name, date and
     * range. A null location produces an "Error" notification. Every path sets a small icon and a
     * content intent that opens MainActivity.
     */
    private NotificationCompat.Builder buildNotification(GarvilorLocation location, boolean
            includeCityName) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, forecastChannel());

        if (location != null) {
            // Both calls block this worker thread until Volley answers or fails, and each returns
            // null on failure. The current details only supply the temperature in the title, so
            // they may be null.
            WeatherDetails details = fetchCurrentWeatherDetails(location);
            WeatherDetails extDetails = fetchExtendedWeatherDetails(location);


            if (extDetails != null) {
                int unit;
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(this);
                if (sharedPreferences != null) {
                    String unitChoice = sharedPreferences.getString
                            ("UnitsTemperature", "c");
                    // The temperature unit comes from the "UnitsTemperature" preference, default
                    // "c". Unit code 1 is used when no preferences object is available, and it is
                    // also the source unit passed when converting forecast values below.
                    unit = NumberFormatter.unitFromPreference(unitChoice);
                } else {
                    unit = 1;
                }
                String contentTitle = "";
                String cityName = "";
                // A dash plus the unit symbol is shown when there is no current reading, for
                // example "-°" if the symbol is "°".
                String currentTemp = "-" + NumberFormatter.unitSymbol(unit);
                if (includeCityName) {
                    cityName = location.getName() + " \u2022 ";
                }
                if (details != null) {
                    Conditions conditions = details.getPrimaryConditions();
                    // Readings at or below -999 are treated as missing, so the dash placeholder
                    // stays.
                    if (conditions != null && conditions.getTemperature(unit) > -999.0) {
                        currentTemp = NumberFormatter.formatTemperature(conditions
                                .getTemperature(), 1, unit, true);
                    }
                }
                contentTitle = cityName + currentTemp;

                Forecast forecast = extDetails.getForecast(0);
                String forecastPrecisText = extDetails.getLatestIconName(!includeCityName, true);
                String iconName = extDetails.getLatestIconName(!includeCityName);
                String contentText;
                if (forecast != null) {
                    Bitmap bmLargeQuestionMark = null;
                    if (getResources() != null && !TextUtils.isEmpty(iconName)) {
                        // Day or night artwork is chosen from the forecast's sunrise and sunset
                        // for this location. Both maps are looked up with the same icon name.
                        if (location.isDaytime(forecast.getSunrise(), forecast.getSunset())) {
                            bmLargeQuestionMark = BitmapFactory.decodeResource(getResources(),
                                    WeatherIconMap.DAY_ICONS.get(iconName));
                        } else {
                            bmLargeQuestionMark = BitmapFactory.decodeResource(getResources(),
                                    WeatherIconMap.NIGHT_ICONS.get(iconName));
                        }
                    }
                    if (bmLargeQuestionMark != null) {
                        // The 72dp artwork is drawn into a 64dp bitmap at a negative offset of
                        // half the difference, so it is centred and its edges are cropped. Before
                        // the dpToPx(0) term, 72 - 64 = 8 and half of that is 4, so the image
                        // spans -4dp to 68dp inside a 0 to 64dp canvas.
                        int desiredSize = ApiConfig.dpToPx(this, 72.0f);
                        int iconSize = ApiConfig.dpToPx(this, 64.0f);
                        Bitmap bitmapToShow = Bitmap.createBitmap(iconSize, iconSize,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmapToShow);
                        int dpToPx = ApiConfig.dpToPx(this, 0);
                        int offset = (desiredSize - iconSize) / 2;
                        offset = 0 - offset;
                        canvas.drawBitmap(bmLargeQuestionMark, null, new Rect(
                                        offset - dpToPx,
                                        offset - dpToPx,
                                        offset - dpToPx + desiredSize,
                                        offset - dpToPx + desiredSize), null
                        );
                        builder.setLargeIcon(bitmapToShow);
                        // The decoded bitmap is no longer needed once it has been drawn onto
                        // bitmapToShow, so its memory is released right away.
                        bmLargeQuestionMark.recycle();
                    }
                    Integer smallIcon;

                    if (TextUtils.isEmpty(iconName)) {
                        smallIcon = null;
                    } else {
                        smallIcon = WeatherIconMap.STATUS_BAR_ICONS.get(iconName);
                    }
                    // When no status-bar icon is mapped for the name, or the name is empty, the
                    // sunny drawable is used, so the notification always has the small icon that
                    // Android requires.
                    builder.setSmallIcon(smallIcon == null ? R.drawable.ic_stat_sunny :
                            smallIcon);

                    // Only the persistent style appends the precis to the title. The separator is
                    // added only when the title already has text, although at this point it always
                    // holds at least the temperature.
                    if (!includeCityName && !TextUtils.isEmpty(forecastPrecisText)) {
                        if (!TextUtils.isEmpty(contentTitle)) {
                            contentTitle += " \u2022 ";
                        }
                        contentTitle += forecastPrecisText;
                    }

                    builder.setContentTitle(contentTitle);
                    // Forecast minimum and maximum are converted from unit 1 to the chosen unit. A
                    // null result omits that part of the range, so the text may end with "12° - "
                    // when only the maximum is missing.
                    Integer min = NumberFormatter.convertTemperature(forecast.getMin(),
                            1, unit);

                    Integer max = NumberFormatter.convertTemperature(forecast.getMax(),
                            1, unit);
                    if (!includeCityName) {
                        contentText = location.getName() + " " + ApiConfig.formatDate(forecast
                                .getDate().getTime(), location.getTimeZone());
                        if (min != null) {
                            contentText += " " + min + NumberFormatter.unitSymbol(unit) + " - ";
                        }
                        if (max != null) {
                            contentText += max + NumberFormatter.unitSymbol(unit);
                        }
                    } else {
                        contentText = ApiConfig.formatDate(forecast
                                .getDate().getTime(), location.getTimeZone()) + " \u2022 " +
                                forecast.getPrecis();

                        if (min != null) {
                            contentText += " " + min + NumberFormatter.unitSymbol(unit) + " - ";
                        }
                        if (max != null) {
                            contentText += max + NumberFormatter.unitSymbol(unit);
                        }
                    }
                } else {
                    builder.setSmallIcon(R.drawable.ic_stat_sunny);
                    contentText = "";
                }

                builder.setContentText(contentText);
            } else {
                builder.setSmallIcon(R.drawable.ic_stat_sunny);
                builder.setContentText("Current data not available...");
            }
        } else {
            builder.setSmallIcon(R.drawable.ic_stat_sunny);
            builder.setContentText("Could not get location data").setContentTitle("Error");
        }
        // The location is passed as an extra so MainActivity can open on it. In the error branch
        // this extra is null.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_VIEW);
        resultIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", location);

        // TaskStackBuilder adds the parent activities declared for GarvilorActivityFree behind
        // MainActivity, so Back from the notification leads into the app instead of out of it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
        String buildFlavour = "free";
        if ("free".equals(buildFlavour)) {
            stackBuilder.addParentStack(GarvilorActivityFree.class);
        } else {
            stackBuilder.addParentStack(MainActivity.class);
        }
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so tapping always delivers the latest location. FLAG_IMMUTABLE is required when
        // targeting recent Android versions.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        builder.setContentIntent(resultPendingIntent);
        // Public visibility lets the full forecast show on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }

    private void updatePersistentNotification() {

        // The stored ids are read as name at index 0 and postcode at index 1. They are only used
        // when the notification is not following the current location.
        String[] persistentIds = AdProviderPrefs.getInstance().getNotificationLocationIds(getApplicationContext());
        String name = persistentIds[0];
        String postcode = persistentIds[1];
        Logger.log(3, TAG, "creating persistent notification for " + name + ", " +
                postcode +
                "... ");
        if (isPersistentEnabled()) {
            GarvilorLocation location;
            if (AdProviderPrefs.getInstance().isNotificationUsingCurrentLocation(getApplicationContext())) {
                location = getLastKnownLocation(fetchNewLocation, 1);
            } else {
                location = getSavedLocation(name, postcode);
            }
            // cancelPersistentNotification also cancels alarm type 1. Because of this, callers
            // must schedule the next persistent alarm after this method returns, as onHandleIntent
            // does.
            cancelPersistentNotification();
            NotificationCompat.Builder notificationCompat = buildNotification(location, false);
            // Ongoing keeps the notification from being swiped away. It uses notification id 1,
            // the same id cancelled in cancelPersistentNotification.
            notificationCompat.setOngoing(true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notificationCompat.build());
        } else {
            cancelPersistentNotification();
        }
    }

    private void showMorningNotification() {
        String[] persistentIds = AdProviderPrefs.getInstance().getNotificationLocationIds(getApplicationContext());
        String name = persistentIds[0];
        String postcode = persistentIds[1];
        Logger.log(3, TAG, "creating morning notification for " + name + ", " +
                postcode +
                "... ");
        if (isMorningEnabled()) {
            GarvilorLocation location;
            if (AdProviderPrefs.getInstance().isNotificationUsingCurrentLocation(getApplicationContext())) {
                location = getLastKnownLocation(fetchNewLocation, 2);
            } else {
                location = getSavedLocation(name, postcode);
            }
            // Shown with the city name and notification id 2. Afterwards both the morning and
            // evening alarms are re-armed for their next occurrence, and each scheduler cancels
            // its own pending alarm first.
            NotificationCompat.Builder notificationCompat = buildNotification(location, true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(2, notificationCompat.getNotification());
            scheduleMorningAlarm();
            scheduleEveningAlarm();
        }
    }

    private void showEveningNotification() {
        String[] persistentIds = AdProviderPrefs.getInstance().getNotificationLocationIds(getApplicationContext());
        String name = persistentIds[0];
        String postcode = persistentIds[1];
        Logger.log(3, TAG, "creating evening notification for " + name + ", " +
                postcode +
                "... ");
        if (isEveningEnabled()) {
            GarvilorLocation location;
            if (AdProviderPrefs.getInstance().isNotificationUsingCurrentLocation(getApplicationContext())) {
                location = getLastKnownLocation(fetchNewLocation, 3);
            } else {
                location = getSavedLocation(name, postcode);
            }
            // Same flow as the morning notification but with notification id 3 and location-fix
            // type 3.
            NotificationCompat.Builder notificationCompat = buildNotification(location, true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(3, notificationCompat.getNotification());
            scheduleMorningAlarm();
            scheduleEveningAlarm();
        }
    }

    private void cancelPersistentNotification() {
        cancelAlarmType(1);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * An Intent's action and data both take part in PendingIntent matching, so each kind of alarm
     * gets a distinct content URI built from an action string with its dots turned into slashes.
     * cancelAlarm rebuilds these same intents to find the alarm to cancel.
     */
    protected Intent createPersistentIntent() {
        Intent intent = new Intent(this, NotificationService.class);
        intent.setData(Uri.parse("content://" + getEveningUpdateAction().replace(".","/")));
        intent.setAction(getPersistentUpdateAction());
        return intent;
    }

    protected Intent createMorningIntent() {
        Intent intent = new Intent(this, NotificationService.class);
        intent.setData(Uri.parse("content://" + getMorningUpdateAction().replace(".","/")));
        intent.setAction(getMorningUpdateAction());
        return intent;
    }

    protected Intent createEveningIntent() {
        Intent intent = new Intent(this, NotificationService.class);
        intent.setData(Uri.parse("content://" + getEveningUpdateAction().replace(".","/")));
        intent.setAction(getEveningUpdateAction());
        return intent;
    }

    protected String getPersistentUpdateAction() {
        return "au.com.garvilor.android.weatherzonefreeapp.notifications.update.persistent";
    }

    protected String getPersistentCreateAction() {
        return "au.com.garvilor.android.weatherzonefreeapp.notifications.create.persistent";
    }

    protected String getScheduleTimedAction() {
        return "au.com.garvilor.android.weatherzonefreeapp.notifications.schedule.timed";
    }

    protected String getMorningUpdateAction() {
        return "au.com.garvilor.android.weatherzonefreeapp.notifications.update.morning";
    }

    protected String getEveningUpdateAction() {
        return "au.com.garvilor.android.weatherzonefreeapp.notifications.update.evening";
    }

    protected String getPersistentRemoveAction() {
        return "au.com.garvilor.android.weatherzonefreeapp.notifications.remove.persistent";
    }

    /**
     * Minutes between persistent refreshes. schedulePersistentAlarm accepts 15, 30, 60, 360, 720
     * or 1440 and treats any other value as 60.
     */
    protected int getUpdateFrequency() {
        return 30;
    }

    /**
     * IntentService handles one intent at a time on a background thread, which is why the blocking
     * weather fetches and location lookups below are allowed here. Each branch cancels the alarms
     * it is about to replace before scheduling new ones, so re-delivered intents do not stack up
     * duplicate alarms.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        requestQueue = RequestQueueFactory.create(getApplicationContext());
        String action = intent.getAction();
        fetchNewLocation = intent.getBooleanExtra(
                "au.com.garvilor.android.weatherzonelib.fetch_new_current_location", true);
        Logger.log(3, TAG, "Action: " + action);
        int updateFrequency = getUpdateFrequency();
        Logger.log(3, TAG, "Update frequency is " + updateFrequency);

        if (isUpdateAction(intent)) {
        }

        // Clears both timed alarms and the persistent notification together with its alarm, then
        // re-arms only the timed kinds that the current type enables. Switching type through this
        // action therefore removes the persistent notification.
        if (getScheduleTimedAction().equals(action)) {
            Logger.log(1, TAG, "Scheduling next timed notification update");
            cancelAlarmType(2);
            cancelAlarmType(3);
            cancelPersistentNotification();
            if (isMorningEnabled()) {
                scheduleMorningAlarm();
            }
            if (isEveningEnabled()) {
                scheduleEveningAlarm();
            }

        } else if (getPersistentUpdateAction().equals(action) || getPersistentCreateAction()
                .equals(action)) {
            Logger.log(1, TAG, "Update persistent notification requested");
            // The chain continues only while the type is "persistent". Each run refreshes the
            // notification and then books the next one-shot alarm. If the type has changed, the
            // chain stops because no new alarm is set.
            cancelAlarmType(1);
            if (isPersistentEnabled()) {
                updatePersistentNotification();
                Logger.log(3, TAG, "About to schedule next update");
                schedulePersistentAlarm(updateFrequency);
            } else {
                Logger.log(3, TAG, "There are no configured persistent notifications");
                cancelPersistentNotification();
            }
        } else if (getMorningUpdateAction().equals(action)) {
            Logger.log(1, TAG, "Update morning notification requested");
            cancelAlarmType(2);
            cancelAlarmType(3);
            showMorningNotification();
        } else if (getEveningUpdateAction().equals(action)) {
            Logger.log(1, TAG, "Update evening notification requested");
            cancelAlarmType(2);
            cancelAlarmType(3);
            showEveningNotification();
        } else if (getPersistentRemoveAction().equals(action)) {
            Logger.log(1, TAG, "Remove persistent notification requested");
            cancelPersistentNotification();
            cancelAlarmType(2);
            cancelAlarmType(3);
            cancelAlarmType(1);
        }

        // Stopping the per-intent queue ends its dispatcher threads. Clearing the field means any
        // fetch after this point would fail.
        requestQueue.stop();
        requestQueue = null;
    }

    private boolean isUpdateAction(Intent intent) {
        String action = intent.getAction();
        return getEveningUpdateAction().equals(action) || getMorningUpdateAction().equals
                (action) || getPersistentUpdateAction().equals(action) || getPersistentCreateAction()
                .equals(action) || getScheduleTimedAction().equals(action);
    }

    /**
     * All three checks read the same single type string, so persistent and timed notifications
     * cannot both be enabled. "morningevening" enables both timed kinds.
     */
    private boolean isPersistentEnabled() {
        return "persistent".equals(AdProviderPrefs.getInstance().getNotificationType(getApplicationContext()));
    }

    private boolean isMorningEnabled() {
        String type = AdProviderPrefs.getInstance().getNotificationType(getApplicationContext());
        return "morning".equals(type) || "morningevening".equals(type);
    }

    private boolean isEveningEnabled() {
        String type = AdProviderPrefs.getInstance().getNotificationType(getApplicationContext());
        return "evening".equals(type) || "morningevening".equals(type);
    }

    /**
     * Returns null when the name or postcode is empty or the location cannot be found.
     * buildNotification then shows its error text.
     */
    protected GarvilorLocation getSavedLocation(String name, String postcode) {
        GarvilorLocation location = null;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(postcode)) {
            try {
                location = DataProvider.getInstance().getLocation(getApplicationContext(), name,
                        postcode);
            } catch (LocationNotFoundException e) {
                Logger.log(3, TAG, "Could not get location for persistent notification");
            }
        }

        return location;
    }

    /**
     * Targets 05:55 today, or tomorrow once the clock has reached 05:55. For example, 04:30 gives
     * today and 06:10 gives tomorrow. A random 0 to 10 minutes is added so that devices do not all
     * refresh at the same moment.
     */
    private void scheduleMorningAlarm() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean useTomorrow = currentHour >= 5 && (currentHour != 5 || calendar.get(Calendar
                .MINUTE) >= 55);
        if (useTomorrow) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 55);
        Random random = new Random();
        int randomMinute = random.nextInt(11);
        Logger.log(3, TAG, "Random minute: " + randomMinute);
        calendar.add(Calendar.MINUTE, randomMinute);

        cancelAlarmType(2);

        // Request code 1 together with createMorningIntent must match what cancelAlarmType(2)
        // rebuilds, or the cancel will not find this alarm.
        PendingIntent pi = PendingIntent.getService(this, 1, createMorningIntent(), PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        long millis = calendar.getTimeInMillis() + randomMinute * 60 * 1000;
        am.set(AlarmManager.RTC, millis, pi);
        Logger.log(3, TAG, "Morning alarm has been scheduled for " + millis);
    }

    private void scheduleEveningAlarm() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY); // 24 hour clock
        // At 17:55 or later the alarm goes to tomorrow. For example, 17:54 gives today and 17:55
        // gives tomorrow.
        boolean useTomorrow = currentHour > 17 || (currentHour == 17 && calendar.get(Calendar
                .MINUTE) >= 55);
        if (useTomorrow) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 55);
        Random random = new Random();
        int randomMinute = random.nextInt(11);
        Logger.log(3, TAG, "Random minute: " + randomMinute);
        calendar.add(Calendar.MINUTE, randomMinute);

        cancelAlarmType(3);

        // Request code 2 pairs with cancelAlarmType(3).
        PendingIntent pi = PendingIntent.getService(this, 2, createEveningIntent(), PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        long millis = calendar.getTimeInMillis() + randomMinute * 60 * 1000;
        am.set(AlarmManager.RTC, millis, pi);
        Logger.log(3, TAG, "Evening alarm has been scheduled for " + millis);
    }

    /**
     * Books the next single persistent refresh on a grid aligned to a stored per-device minute.
     * The result is clamped to between 2 minutes and 24 hours ahead.
     */
    private void schedulePersistentAlarm(int updateFrequency) {
        cancelAlarmType(1);

        PendingIntent pi = PendingIntent.getService(this, 0, createPersistentIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Time time = new Time();

        // A negative stored minute means none has been chosen yet. A new one in the range 2 to 58
        // is generated and saved so later alarms keep the same offset. An out-of-range value falls
        // back to 30 and is not saved.
        int randomMinute = AdProviderPrefs.getInstance().getPersistentMinute(getApplicationContext());
        if (randomMinute < 0) {
            randomMinute = getRandomPersistentMinute();
            if (randomMinute < 0 || randomMinute >= 60) {
                randomMinute = 30;
            } else {
                AdProviderPrefs.getInstance().setPersistentMinute(getApplicationContext(), randomMinute);
            }
        }

        time.set(System.currentTimeMillis());
        // Time keeps its fields in the default zone's local time, so the hour and minute fields
        // below are already local wall-clock values.
        long unixTime = time.toMillis(false);

        // Seconds are fixed at 1 so the alarm lands just after the chosen minute begins.
        time.second = 1;

        if (updateFrequency == 15 || updateFrequency == 30 || updateFrequency == 60 ||
                updateFrequency == 360 || updateFrequency == 720 || updateFrequency == 1440 ) {

        } else {
            updateFrequency = 60;
        }

        // The next quarter-hour slot carrying the same remainder. With a stored minute of 37
        // (remainder 7): at xx:22, 22 + 15 - (37 % 15 = 7) + 7 = 37, so xx:37. At xx:50, 50 + 15 -
        // 5 + 7 = 67, which is 60 or more, so the hour advances and the minute becomes the stored
        // 37.
        if (updateFrequency == 15) {
            int remainder = randomMinute % 15;
            int newMinutes = time.minute + 15 - ((time.minute + 15) % 15) + remainder;
            if (newMinutes >= 60) {
                time.set(time.toMillis(false) + 60 * 60 * 1000);
            } else {
                randomMinute = newMinutes;
            }
            time.minute = randomMinute;
        } else if (updateFrequency == 30) {
            // Same idea on half hours. With minute 37 (remainder 7): at xx:10, 10 + 30 - 10 + 7 =
            // 37, giving xx:37. At xx:40, 40 + 30 - 10 + 7 = 67, so the alarm moves to the next
            // hour at minute 37.
            int remainder = randomMinute % 30;
            int newMinutes = time.minute + 30 - ((time.minute + 30) % 30) + remainder;
            if (newMinutes >= 60) {
                time.set(time.toMillis(false) + 60 * 60 * 1000);
            } else {
                randomMinute = newMinutes;
            }
            time.minute = randomMinute;
        } else if (updateFrequency == 60) {
            // Hourly: the stored minute of the next hour. At 14:50 with minute 37 this gives
            // 15:37.
            time.minute = randomMinute;
            unixTime = time.toMillis(false);
            unixTime += 60 * 60 * 1000;
            time.set(unixTime);
        } else if (updateFrequency == 360) { // Six hours...
            time.minute = randomMinute;
            // Rounds up to the next multiple of 6 hours. At 14:xx, 20 - (20 % 6 = 2) = 18. At
            // 20:xx, 26 - 2 = 24, which wraps to 00 on the next day.
            int newHours = time.hour + 6 - ((time.hour + 6) % 6);
            if (newHours >= 24) {
                newHours = 0;
                time.set(time.toMillis(false) + 24 * 60 * 60 * 1000);
            }
            time.hour = newHours;
        } else if (updateFrequency == 720) { // Twelve hours...
            time.minute = randomMinute;
            // Twice a day at 06 or 18 plus the random minute. From 06:00 to 17:59 the target is
            // 18; from 18:00 on it is 06 the next day, and before 06 it is 06 today.
            if (time.hour >= 6 && time.hour < 18) {
                time.hour = 18;
            } else {
                if (time.hour >= 18) {
                    time.set(time.toMillis(false) + 24 * 60 * 60 * 1000);
                }
                time.hour = 6;
            }
        } else if (updateFrequency == 1440) {
            // Daily: 06 plus the stored minute on the next day.
            time.minute = randomMinute;
            time.hour = 6;
            time.set(time.toMillis(false) + 24 * 60 * 60 * 1000);
        }

        // A target less than 10 seconds away, or already past, is pushed to 2 minutes from now so
        // the alarm always lies in the future.
        if (time.toMillis(false) - System.currentTimeMillis() < 10000) {
            time.set(System.currentTimeMillis() + 2 * 60 * 1000);
        }

        // Caps the delay at 24 hours from now when the computed target is more than 25 hours away.
        if (time.toMillis(false) - System.currentTimeMillis() > 25 * 60 * 60 * 1000) {
            time.set(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        }


        unixTime = time.toMillis(false);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC alarms do not wake the device. A sleeping device handles the alarm on its next wake,
        // and the handler then books the following one.
        am.set(AlarmManager.RTC, unixTime, pi);
        Logger.log(3, TAG, "Persistent alarm has been scheduled for " + unixTime);
    }

    private int getRandomPersistentMinute() {
        Random random = new Random();
        // nextInt(57) yields 0 to 56, so the minute ranges from 2 to 58.
        return 2 + random.nextInt(57);
    }

    protected void cancelAlarm(Intent intent, int requestCode) {

        // AlarmManager.cancel matches on an equal PendingIntent, so the request code and intent
        // (action and data) must be the same ones used when scheduling. This call creates a
        // PendingIntent if none existed, which is harmless for cancelling.
        PendingIntent pi = PendingIntent.getService(this, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * Type 1 is persistent (request code 0), type 2 is morning (1) and type 3 is evening (2). Any
     * other value does nothing.
     */
    private void cancelAlarmType(int type) {
        switch (type) {
            case 1:
            // persistent notification
                    cancelAlarm(createPersistentIntent(), 0);
                    Logger.log(3, TAG, "Cancelling persistent alarm");
                break;
            case 2:
            // morning notification
                    cancelAlarm(createMorningIntent(), 1);
                    Logger.log(3, TAG, "Cancelling morning alarm");
                break;
            case 3:
            // evening notification
                    cancelAlarm(createEveningIntent(), 2);
                    Logger.log(3, TAG, "Cancelling evening alarm");
                break;
            default:
                break;
        }
    }

    private WeatherDetails fetchCurrentWeatherDetails(GarvilorLocation l) {
        WeatherDetails weatherDetails = null;

        // The future serves as both the Volley success and error listener, and get() blocks with
        // no timeout until one of them fires. This is acceptable only off the main thread, because
        // Volley delivers its responses there.
        RequestFuture<String> future = RequestFuture.newFuture();
        WeatherRequest2 request = new WeatherRequest2(DateFormats.buildCurrentUrl(getApplicationContext(), l
                .getLocationType(), l.getLocationCode()).toString(), 6,
                120, future, future);
        Logger.log(3, TAG, "Adding request to volley queue");
        requestQueue.add(request);
        try {
            // and wait for a response
            String jsonString = future.get();

            // Any failure, whether an empty body, a parse miss or an exception below, leaves
            // weatherDetails null for the caller to handle.
            if (jsonString != null) {
                Weather weather = DateFormats.parseWeather(jsonString);
                if (weather != null) {
                    Logger.log(1, TAG, "Successful response for notification " );
                    weatherDetails = weather.getWeatherDetails();
                }
            }

        } catch (InterruptedException e) {
            Logger.logError(TAG, "InterruptedException fetching data from future: " + e.getLocalizedMessage());
        } catch (ExecutionException e) {
            Logger.logError(TAG, "ExecutionException fetching data from future: " + e.getLocalizedMessage());
        } catch (CancellationException e) {
            Logger.logError(TAG, "CancellationException fetching data from future: " + e.getLocalizedMessage());
        }
        Logger.log(3, TAG, "Returning data...");
        return weatherDetails;
    }

    private WeatherDetails fetchExtendedWeatherDetails(GarvilorLocation l) {
        WeatherDetails weatherDetails = null;

        RequestFuture<String> future = RequestFuture.newFuture();
        // Same blocking pattern as the current fetch but against the extended URL.
        // buildNotification needs this result before it fills in any forecast content.
        WeatherRequest2 request = new WeatherRequest2(DateFormats.buildExtendedUrl(getApplicationContext(), l
                .getLocationType(), l.getLocationCode()).toString(), 10,
                720, future, future);
        Logger.log(3, TAG, "Adding request to volley queue");
        requestQueue.add(request);
        try {
            // and wait for a response
            String jsonString = future.get();

            if (jsonString != null) {
                Weather weather = DateFormats.parseWeather(jsonString);
                if (weather != null) {
                    weatherDetails = weather.getWeatherDetails();
                }
            }

        } catch (InterruptedException e) {
            Logger.logError(TAG, "InterruptedException fetching data from future: " + e.getLocalizedMessage());
        } catch (ExecutionException e) {
            Logger.logError(TAG, "ExecutionException fetching data from future: " + e.getLocalizedMessage());
        } catch (CancellationException e) {
            Logger.logError(TAG, "CancellationException fetching data from future: " + e.getLocalizedMessage());
        }
        Logger.log(3, TAG, "Returning data...");
        return weatherDetails;
    }

    /**
     * Gets the last known location for the user.
     *
     * If fetchIfStale, and the location is missing or more than 3mins old, we request a new
     * location fix
     */
    private GarvilorLocation getLastKnownLocation(boolean fetchIfStale, int notifType) {
        Logger.log(3, TAG, "Getting last known location");

        // The cached location is returned right away even when stale; the new fix arrives later
        // through LocationReceiver. For example, a fix taken 5 minutes ago is older than the
        // 3-minute limit, so a poll starts, yet this notification still uses the old position.
        GarvilorLocation foundLocation = AdProviderPrefs.getInstance().getLastKnownLocation
                (getApplicationContext());
        if (fetchIfStale) {
            if (foundLocation == null) {
                requestLocationFix(notifType);
            } else {
                long now = System.currentTimeMillis();
                if (foundLocation.getLastUpdated().getTimeInMillis() < now - 3 * 60 * 1000) {
                    Logger.log(3, TAG, "Requesting new current location");
                    requestLocationFix(notifType);
                }
            }
        }
        return foundLocation;
    }

    private boolean requestLocationFix(int notifType) {
        boolean retval = false;
        Logger.log(3, TAG, "Sending broadcast to fetch new current location fix");
        // Without fine-location permission no poll starts and false is returned, so the cached
        // location, possibly null, is all the caller gets.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError(TAG, "Location services permission not granted!", null);

        } else {
            Intent poll = new Intent(this, LocationPoller.class);
            Intent result = new Intent(this, LocationReceiver.class);
            result.putExtra("appWidgetId", -100);
            // The notification type travels with the result so LocationReceiver can tell which
            // notification asked. The appWidgetId of -100 is passed for the same request.
            result.putExtra("notificationId", notifType);

            Bundle options = new Bundle();
            LocationPollerParameter builder = new LocationPollerParameter(options);

            // The parameter object writes into options, so all settings must be made before
            // putExtras copies that bundle into the poll intent.
            builder.setIntentToBroadcastOnCompletion(result);
            // Tries GPS and network providers, giving up after 20 seconds.
            builder.setProviders(new String[]{"gps", "network"});
            builder.setTimeout(20 * 1000L);

            poll.putExtras(options);

            getApplicationContext().sendBroadcast(poll);
            retval = true;
        }

        return retval;
    }
}
