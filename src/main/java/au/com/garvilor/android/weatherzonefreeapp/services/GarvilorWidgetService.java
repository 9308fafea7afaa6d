/*
 * Keeps this app's home-screen weather widgets drawn and on schedule, taking one of three paths
 * for each intent onHandleIntent receives: redraw the clock, react to a failed fetch, or run a
 * full data update. A full update resolves each configured widget's location from its saved
 * preferences, reads cached weather for that location, asks GarvilorService for fresh data when
 * the cached first forecast is missing or stale, and pushes the built RemoteViews through
 * AppWidgetManager. AlarmManager alarms send broadcasts to GarvilorWidgetReceiver carrying the
 * same actions this service branches on: a data alarm at a stored preferred minute, a clock alarm
 * at the next whole minute, and a retry alarm fifteen seconds after a failure. The large layout
 * saves what it showed as WidgetData in the cache, so a clock tick can redraw it without rereading
 * weather. When no configured widget remains, every widget preference is cleared and the data and
 * clock alarms are cancelled.
 */
package au.com.garvilor.android.weatherzonefreeapp.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.RemoteViews;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorActivity;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProvider;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderSmall;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.GarvilorWidgetReceiver;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider;
import au.com.garvilor.android.weatherzonelib.LocationReceiver;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WidgetConfigurationActivityLarge;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WidgetConfigurationActivityMedium;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WidgetConfigurationActivitySmall;
import au.com.garvilor.android.weatherzonelib.constants.Icons;
import au.com.garvilor.android.weatherzonelib.model.Conditions;
import au.com.garvilor.android.weatherzonelib.model.Forecast;
import au.com.garvilor.android.weatherzonelib.model.WeatherData;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.WidgetData;
import au.com.garvilor.android.weatherzonelib.model.WidgetPreferences;
import au.com.garvilor.android.weatherzonelib.providers.CacheException;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.services.GarvilorService;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

import com.commonsware.cwac.locpoll.LocationPoller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * As an IntentService, intents are handled one at a time on a worker thread, so the network, cache
 * and bitmap work below runs off the main thread and each call to onHandleIntent finishes before
 * the next begins.
 */
public class GarvilorWidgetService extends IntentService {

    /**
     * The name passed to the superclass only names the worker thread that runs onHandleIntent.
     */
    public GarvilorWidgetService() {
        super("GarvilorWidgetService");
    }

    /**
     * Rows of display title, package name and activity class name, tried in row order by
     * findClockAppIntent; the first row whose activity is installed becomes the clock tap target.
     */
    private static final String[][] clockApps = {
        {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
        {"Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.DeskClock"},
        {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
        {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
        {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
    };

    /**
     * The action picks the path: the clock action redraws large widgets from cache and re-arms the
     * minute alarm; the failed action either re-arms a retry or falls back to the normal schedule;
     * any other action, including null, runs a data update and then re-arms or disables the data
     * alarm.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogManager.d(3, "GarvilorWidgetService", "onHandleIntent()");

        // Get intent extras
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // An intent without a widget id gets INVALID_APPWIDGET_ID, which the data path below reads
        // as a request to update every widget.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // A first attempt carries no count and so starts at 0; retry broadcasts built in
        // scheduleRetryAlarm carry the count they were given, already increased.
        int retryCount = intent.getIntExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", 0);

        LogManager.d(3, "GarvilorWidgetService", "Retry count is: " + retryCount);

        String action = intent.getAction();
        // Read before branching because both the failed-update fallback and the normal data path
        // schedule the next data alarm with this value.
        int updateFrequencyMinutes = PreferencesProvider.getInstance().getWidgetUpdateFrequencyInMinutes(getApplicationContext());
        //Only update clocks
        if(GarvilorKeys.getActionUpdateClock(getApplicationContext()).equals(action)) {
            // The clock alarm is re-armed after the redraw, so the clock keeps ticking even if no
            // large widget was found to redraw.
            updateClockWidgets(appWidgetManager);
            scheduleClockAlarm();
        } else if (GarvilorKeys.getActionUpdateFailed(getApplicationContext()).equals(action)) {
            // Counts 0 through 4 get another retry; a failure reported with count 5 or more stops
            // retrying. With counts raised by one per retry, a widget gets at most five retries,
            // each about fifteen seconds after the failure before it.
            if (retryCount <= 4) {
                scheduleRetryAlarm(appWidgetId, retryCount);
            } else {
                LogManager.d(3, "GarvilorWidgetService", "All retry attempts failed for appWidgetId " + appWidgetId + ", scheduling normal update.");
                // scheduleUpdateAlarm cancels any pending data alarm first, so this replaces
                // rather than adds to the regular schedule.
                scheduleUpdateAlarm(updateFrequencyMinutes);
            }
        }
        else {
            // Whether stale data may be refreshed and whether a new current location should be requested
            boolean updateIfNecessary = intent.getBooleanExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", true);
            // Both flags default to true when absent, so an intent carrying neither, or only one,
            // still refreshes stale data and may ask for a new location fix.
            boolean fetchNewCurrentLocation = intent.getBooleanExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location", true);

            // Determine which widgets to update
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // A specific id skips the loop over all widgets, but the scheduling step that
                // follows still looks at every widget.
                LogManager.d(3, "GarvilorWidgetService", "About to update single widget");
                // A specific widget has been requested for update (e.g. specific medium or large widget)
                updateSingleWidget(appWidgetManager, appWidgetId, updateIfNecessary, fetchNewCurrentLocation, retryCount);
            } else {
                LogManager.d(3, "GarvilorWidgetService", "About to update all widgets");
                // All widgets are to be updated (full or simple update)
                updateAllWidgets(appWidgetManager, updateIfNecessary, fetchNewCurrentLocation, retryCount);
            }

            // Schedule another update (only if at least one widget has been configured)
            LogManager.d(3, "GarvilorWidgetService", "About to schedule next update");
            LogManager.d(3, "GarvilorWidgetService", "Update frequency is " + updateFrequencyMinutes);

            // The count runs over all installed widget ids, not just the one just updated, so a
            // single-widget request still keeps the shared alarm alive while any widget is
            // configured.
            int[] allWidgetIds = getAllWidgetIds(appWidgetManager);
            if (countConfiguredWidgets(allWidgetIds) > 0) {
                scheduleUpdateAlarm(updateFrequencyMinutes);
            } else {
                LogManager.d(3, "GarvilorWidgetService", "There are no configured widgets - disabling widgets");
                // Reached on every data pass while none of the installed widgets has configured
                // preferences, for example after the last configured widget is removed.
                disableWidgets();
            }
        }
    }

    /**
     * nextInt(57) yields 0 to 56, so the result lies between 2 and 58 inclusive, which keeps the
     * chosen minute away from the very top and bottom of the hour.
     */
    private int randomUpdateMinute() {
        Random r = new Random();
        return r.nextInt(57) + 2;
    }

    /**
     * Computes the next wall-clock time for the regular data refresh from the frequency and the
     * stored minute offset, clamps it to between two minutes and twenty-four hours from now when
     * it falls outside sane bounds, and arms a single RTC broadcast alarm for it.
     */
    private void scheduleUpdateAlarm(int updateFrequencyMinutes) {
        // Cancel any currently pending alarms (that may exist from previous service requests)
        cancelUpdateAlarm();

        // Build the pending intent that the alarm should fire
        Intent scheduledIntent = new Intent(this, GarvilorWidgetReceiver.class);
        // The data URI tells this alarm apart from the clock alarm, which uses the same receiver
        // and the same request code 0; the cancel methods rebuild these exact values so
        // AlarmManager can match the PendingIntent.
        scheduledIntent.setData(Uri.parse("content://" + getPackageName() + "/update_data"));
        scheduledIntent.setAction(GarvilorKeys.getActionUpdateData(getApplicationContext()));
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras,
        // so repeated scheduling leaves one data alarm target rather than many.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Time currentTime = new Time();
        PreferencesProvider preferencesProvider = PreferencesProvider.getInstance();
        // A negative stored minute means none has been chosen yet; once a random one is saved,
        // every later schedule for this install uses that same minute offset.
        int widgetUpdateMinute = preferencesProvider.getWidgetUpdateMinute(this.getApplicationContext());
        if (widgetUpdateMinute < 0) {
            widgetUpdateMinute = this.randomUpdateMinute();
            // The random value is always 2 to 58, so it is always saved; the fallback of 30
            // applies only to a value outside 0 to 59.
            if (widgetUpdateMinute >= 0 && widgetUpdateMinute < 60) {
                preferencesProvider.setWidgetUpdateMinute(this.getApplicationContext(), widgetUpdateMinute);
            } else {
                widgetUpdateMinute = 30;
            }
        }
        // Starts from the current local time; the branches below replace its minute and hour
        // fields and use set(toMillis(false) + n) to roll forward an hour or a day with
        // normalisation.
        currentTime.set(System.currentTimeMillis());
        // Time keeps its fields in the default zone's local time, so no offset is applied. All of
        // the minute and hour arithmetic below runs on that local time. Second 1 keeps the target
        // just past the top of the minute.
        currentTime.second = 1;

        // Only six frequencies have arithmetic below; any other stored value, including 0 or a
        // negative number, is treated as hourly.
        if (updateFrequencyMinutes != 15 && updateFrequencyMinutes != 30 && updateFrequencyMinutes != 60 && updateFrequencyMinutes != 360 && updateFrequencyMinutes != 720 && updateFrequencyMinutes != 1440) {
            updateFrequencyMinutes = 60;    // 1 hour
        }

        // Rounds up to the next quarter hour and adds the stored minute modulo 15. At 10:37 with
        // stored minute 22: 37 + 15 = 52, 52 % 15 = 7, so 45 is the next quarter and 45 + 22 % 15
        // = 52, giving 10:52:01.
        if (updateFrequencyMinutes == 15) {
            int nextSegment = 15 + currentTime.minute;
            int modOffset = nextSegment % 15;
            int updateMinute = nextSegment - modOffset;
            int offsetMinute = updateMinute + widgetUpdateMinute % 15;
            if (offsetMinute >= 60) {
                offsetMinute -= 60;
                // At 10:50 with stored minute 22: 65 rounds down to 60, and 60 + 7 = 67 becomes
                // minute 7 of the next hour, so the hour is advanced here before the minute field
                // is written, giving 11:07:01.
                currentTime.set(currentTime.toMillis(false) + 3600000);
            }
            currentTime.minute = offsetMinute;
        } else if (updateFrequencyMinutes == 30) {
            // Same rounding with half hours. At 10:10 with stored minute 44: 40 rounds down to 30,
            // plus 44 % 30 = 14 gives 10:44:01; at 10:50 the sum 60 + 14 = 74 wraps to 11:14:01.
            int nextSegment = 30 + currentTime.minute;
            int modOffset = nextSegment % 30;
            int updateMinute = nextSegment - modOffset;
            int offsetMinute = updateMinute + widgetUpdateMinute % 30;
            if (offsetMinute >= 60) {
                offsetMinute -= 60;
                currentTime.set(currentTime.toMillis(false) + 3600000);
            }
            currentTime.minute = offsetMinute;
        } else if (updateFrequencyMinutes == 60) {
            // The stored minute is set and then an hour is always added, so at 10:05 with minute
            // 22 the target is 11:22:01, not 10:22 the same hour.
            currentTime.minute = widgetUpdateMinute;
            currentTime.set(currentTime.toMillis(false) + 3600000);
        } else if (updateFrequencyMinutes == 360) {
            currentTime.minute = widgetUpdateMinute;
            // Rounds the hour up to the next multiple of six. Hour 13 gives 19 - 1 = 18; hour 5
            // gives 11 - 5 = 6; hour 0 gives 6; hour 20 gives 26 - 2 = 24, which triggers the roll
            // to the next day below.
            int nextSegment = 6 + currentTime.hour;
            int modOffset = nextSegment % 6;
            int updateHour = nextSegment - modOffset;
            if (updateHour >= 24) {
                // The day is added before the hour field is written, so hour 24 becomes hour 0 of
                // the next day with the stored minute.
                currentTime.set(currentTime.toMillis(false) + 86400000);
                updateHour -= 24;
            }
            currentTime.hour = updateHour;
        } else if (updateFrequencyMinutes == 720) {
            currentTime.minute = widgetUpdateMinute;
            // Twice daily, at 06 and 18. Any time from 06:00 to 17:59 targets 18 the same day.
            // Before 06 targets 06 today, and from 18:00 on targets 06 tomorrow.
            if (currentTime.hour >= 6 && currentTime.hour < 18) {
                currentTime.hour = 18;
            } else {
                if (currentTime.hour >= 18) {
                    currentTime.set(currentTime.toMillis(false) + 86400000);
                }
                currentTime.hour = 6;
            }
        } else if (updateFrequencyMinutes == 1440) {
            // Daily refresh at 06 plus the stored minute, always on the next calendar day. At
            // 00:30 that lands about 29.5 hours away, which the 25-hour check below then pulls
            // back to 24 hours from now.
            currentTime.minute = widgetUpdateMinute;
            currentTime.hour = 6;
            currentTime.set(currentTime.toMillis(false) + 86400000);
        }

        // This catches targets that are in the past or imminent.
        // They become now plus 2 minutes (120000 ms).
        if (currentTime.toMillis(false) - System.currentTimeMillis() < 10000) {
            // If the appointed time is within 10 seconds of now, schedule it 2 minutes from now
            currentTime.set(System.currentTimeMillis() + 120000);
        }

        // 90000000 ms is 25 hours. Only the daily case can exceed it, when run shortly after
        // midnight; the target then becomes exactly 24 hours from the current moment instead of 06
        // plus the stored minute.
        if (currentTime.toMillis(false) - System.currentTimeMillis() > 90000000) {
            // If the appointed time is more than 25 hours away, schedule it 24 hours from now
            currentTime.set(System.currentTimeMillis() + 86400000);
        }

        // This is an absolute epoch time for AlarmManager, not a delay, despite the variable name.
        long delayInMilli = currentTime.toMillis(false);

        // Set the alarm at intended time
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake a sleeping device; the broadcast goes out when the device next
        // wakes after this time.
        am.set(AlarmManager.RTC, delayInMilli, pendingIntent);

        LogManager.d(3, "GarvilorWidgetService", "Alarm has been scheduled for "+ delayInMilli);
    }

    /**
     * Arms a one-off broadcast fifteen seconds ahead that re-runs the data update for one widget,
     * carrying the retry count increased by one so the next failure can be compared against the
     * limit.
     */
    private void scheduleRetryAlarm(int appWidgetId, int retryCount) {
        // Cancel any currently pending retry alarms (that may exist from previous failed update attempts)
        cancelRetryAlarm();
        if (retryCount <= 4) {
            // The count is increased before being stored, so a failure reported with count 0
            // schedules retry number 1 carrying count 1.
            retryCount++;
            LogManager.d(3, "GarvilorWidgetService", "Failed update for appWidgetId "+ appWidgetId +" - scheduling retry #" + retryCount);
            // Build the pending intent that the alarm should fire
            Intent scheduledIntent = new Intent(this, GarvilorWidgetReceiver.class);
            scheduledIntent.setData(Uri.parse("content://" + getPackageName() + "/update_data"));
            scheduledIntent.setAction(GarvilorKeys.getActionUpdateData(getApplicationContext()));
            // Carrying the widget id makes the retry follow the single-widget path in
            // onHandleIntent instead of updating all widgets.
            scheduledIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            scheduledIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", retryCount);
            // fetch_new_current_location is not set here, so the retry takes its default of true
            // in onHandleIntent.
            scheduledIntent.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", true);

            // Request code 1 keeps this PendingIntent apart from the data alarm's code 0 even
            // though the data URI and action are the same.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
                    scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            Time nextRetryDate = new Time();
            // A flat fifteen seconds after now, with no back-off between attempts.
            nextRetryDate.set(System.currentTimeMillis() + 15000);
            long delayInMilli = nextRetryDate.toMillis(false);

            // Set the alarm at intended time
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, delayInMilli, pendingIntent);

            LogManager.d(3, "GarvilorWidgetService", "Retry alarm has been scheduled for appWidgetId "+ appWidgetId +", " + delayInMilli);
        } else {
            LogManager.d(3, "GarvilorWidgetService", "All retry attempts failed for appwidget "+ appWidgetId);
        }
    }

    /**
     * Arms a broadcast for the start of the next whole minute so large widgets can redraw their
     * clock bitmap as the minute changes.
     */
    private void scheduleClockAlarm() {
        // Cancel any currently pending alarms (that may exist from previous service requests)
        cancelClockAlarm();

        // Build the pending intent that the alarm should fire
        Intent scheduledIntent = new Intent(this, GarvilorWidgetReceiver.class);
        scheduledIntent.setData(Uri.parse("content://" + getPackageName() + "/update_clock"));
        scheduledIntent.setAction(GarvilorKeys.getActionUpdateClock(getApplicationContext()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Schedule the exact time when clock should be updated (e.g. next minute)
        Time nextUpdateDate = new Time();
        nextUpdateDate.set(System.currentTimeMillis() + 60000);
        // Adding a minute and zeroing the seconds gives the next minute boundary: at 10:15:42,
        // plus 60 s is 10:16:42 and zeroing gives 10:16:00, about eighteen seconds away.
        nextUpdateDate.second = 0;

        long delayInMilli = nextUpdateDate.toMillis(false);

        // Set the alarm at intended time
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, delayInMilli, pendingIntent);

        LogManager.d(3, "GarvilorWidgetService", "Clock alarm has been scheduled for "+ delayInMilli);
    }

    /**
     * Called from the data path when no installed widget is configured; the retry alarm is not
     * cancelled here.
     */
    private void disableWidgets() {
        // Clear preferences for all widgets
        LogManager.d(3, "GarvilorWidgetService", "Widgets have been disabled - clearing preferences and cancelling timer");
        PreferencesProvider.getInstance().clearAllWidgetPrefs(getApplicationContext());

        // Cancel all alarms related to the widget
        cancelUpdateAlarm();
        cancelClockAlarm();
    }

    /**
     * Builds a PendingIntent with the same receiver, data URI, action and request code as
     * scheduleUpdateAlarm so AlarmManager.cancel matches the pending data alarm; extras do not
     * take part in that match.
     */
    private void cancelUpdateAlarm() {
        // Build the pending intent that will be canceled
        Intent scheduledIntent = new Intent(this, GarvilorWidgetReceiver.class);
        scheduledIntent.setData(Uri.parse("content://" + getPackageName() + "/update_data"));
        scheduledIntent.setAction(GarvilorKeys.getActionUpdateData(getApplicationContext()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Cancel the alarm at intended time
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LogManager.d(3, "GarvilorWidgetService", "Cancelling alarm");
        am.cancel(pendingIntent);
    }

    /**
     * Builds a request-code-1 broadcast PendingIntent with the retry_data URI and the update-data
     * action, and cancels any alarm matching it.
     */
    private void cancelRetryAlarm() {
        Intent scheduledIntent = new Intent(this, GarvilorWidgetReceiver.class);
        scheduledIntent.setData(Uri.parse("content://" + getPackageName() + "/retry_data"));
        scheduledIntent.setAction(GarvilorKeys.getActionUpdateData(getApplicationContext()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
                scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancel the alarm at intended time
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LogManager.d(3, "GarvilorWidgetService", "Cancelling alarm");
        am.cancel(pendingIntent);
    }

    /**
     * Rebuilds the exact clock PendingIntent from scheduleClockAlarm, with its update_clock URI
     * and clock action, so cancel matches it.
     */
    private void cancelClockAlarm() {
        // Build the pending intent that will be canceled
        Intent scheduledIntent = new Intent(this, GarvilorWidgetReceiver.class);
        scheduledIntent.setData(Uri.parse("content://" + getPackageName() + "/update_clock"));
        scheduledIntent.setAction(GarvilorKeys.getActionUpdateClock(getApplicationContext()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Cancel the alarm at intended time
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LogManager.d(3, "GarvilorWidgetService", "Cancelling clock alarm");
        am.cancel(pendingIntent);
    }

    /**
     * A widget counts only when its preferences exist and report configured; an empty id array
     * gives 0, which makes the caller disable the widgets.
     */
    private int countConfiguredWidgets(int[] appWidgetIds) {
        int numConfigured = 0;
        for (int i=0; i<appWidgetIds.length; i++) {
            WidgetPreferences widgetPrefs = PreferencesProvider.getInstance().getWidgetPreferences(getApplicationContext(), appWidgetIds[i]);
            if (widgetPrefs != null && widgetPrefs.isConfigured()) {
                numConfigured ++;
            }
        }
        return numConfigured;
    }


    /**
     * Only large widgets show a clock, so only large ids are visited on a clock tick.
     */
    private void updateClockWidgets(AppWidgetManager appWidgetManager) {
        LogManager.d(3, "GarvilorWidgetService", "Updating all clock widgets (clock only)");
        // Update all large widgets
        int[] appWidgetIds = getLargeWidgetIds(appWidgetManager);
        for (int i=0; i<appWidgetIds.length; i++) {
            LogManager.d(3, "GarvilorWidgetService", "Abotu to update single clock widget: " + appWidgetIds[i]);
            updateClockWidget(appWidgetManager, appWidgetIds[i]);
        }
    }

    /**
     * Redraws from cached WidgetData only; widgets of any type other than 3, or without configured
     * preferences, are left unchanged on a clock tick.
     */
    private void updateClockWidget(AppWidgetManager appWidgetManager, int appWidgetId) {
        LogManager.d(3, "GarvilorWidgetService", "updating single widget");
        WidgetPreferences widgetPrefs = PreferencesProvider.getInstance().getWidgetPreferences(getApplicationContext(), appWidgetId);
        if(widgetPrefs != null && widgetPrefs.isConfigured()) {
            // Only large widgets have a clock
            int widgetType = widgetPrefs.getWidgetType();
            switch(widgetType) {
                case 3:
                    updateLargeWidgetFromCache(appWidgetManager, appWidgetId);
                    break;
            }

        }
    }

    /**
     * Each id goes through updateSingleWidget, which skips widgets with no or unconfigured
     * preferences, so unconfigured widgets are not drawn here.
     */
    private void updateAllWidgets(AppWidgetManager appWidgetManager, boolean updateIfNecessary, boolean fetchNewCurrentLocation, int retryCount){
        LogManager.d(3, "GarvilorWidgetService", "updating all widgets");
        // Loop through all widget sizes and update them (automatically checks if the preferences exist)
        int[] appWidgetIds = getAllWidgetIds(appWidgetManager);
        for (int i=0; i<appWidgetIds.length; i++) {
            LogManager.d(3, "GarvilorWidgetService", "About to update single app widget: " + appWidgetIds[i]);
            updateSingleWidget(appWidgetManager, appWidgetIds[i], updateIfNecessary, fetchNewCurrentLocation, retryCount);
        }
    }

    private int[] getAllWidgetIds(AppWidgetManager appWidgetManager) {
        // Load all currently installed widgets for this app
        int[] mediumAppWidgetIds = getMediumWidgetIds(appWidgetManager);
        int[] smallAppWidgetIds = getSmallWidgetIds(appWidgetManager);
        int[] largeAppWidgetIds = getLargeWidgetIds(appWidgetManager);
        // Ids are joined in medium, small, large order; the widget type stored in preferences, not
        // the provider an id came from, decides which layout it gets.
        int[] allAppWidgetIds = Utils.concatIntArrays(mediumAppWidgetIds, smallAppWidgetIds, largeAppWidgetIds);
        return allAppWidgetIds;
    }

    /**
     * Ids bound to GarvilorWidgetProvider are the medium ones in this service's naming.
     */
    private int[] getMediumWidgetIds(AppWidgetManager appWidgetManager) {
        return appWidgetManager.getAppWidgetIds(new ComponentName(this, GarvilorWidgetProvider.class));
    }

    /**
     * With an empty result, updateClockWidgets and the large part of getAllWidgetIds visit no
     * widget ids from this method.
     */
    private int[] getLargeWidgetIds(AppWidgetManager appWidgetManager) {
        // GarvilorWidgetProviderLarge's widgets are drawn by WeatherWidgetService (B generation).
        return new int[0];
    }

    /**
     * Ids bound to GarvilorWidgetProviderSmall are handled as small widgets.
     */
    private int[] getSmallWidgetIds(AppWidgetManager appWidgetManager) {
        return appWidgetManager.getAppWidgetIds(new ComponentName(this, GarvilorWidgetProviderSmall.class));
    }


    /**
     * Loads the widget's saved preferences and routes by stored type: 1 small, 2 medium, 3 large;
     * any other type is logged and the widget is not touched.
     */
    private void updateSingleWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean updateIfNecessary, boolean fetchNewCurrentLocation, int retryCount) {
        LogManager.d(3, "GarvilorWidgetService", "updating single widget");
        WidgetPreferences widgetPrefs = PreferencesProvider.getInstance().getWidgetPreferences(getApplicationContext(), appWidgetId);
        if(widgetPrefs != null) {
            // Preferences that exist but are not configured are skipped without logging, since the
            // configuration screen has not finished for that widget.
            if( widgetPrefs.isConfigured()) {
                // Check which widget to apply this updated data to, and update it
                int widgetType = widgetPrefs.getWidgetType();
                switch(widgetType) {
                    case 1:
                        LogManager.d(3, "GarvilorWidgetService", "Widget " + appWidgetId + " is small according to prefs");
                        updateSmallWidget(appWidgetManager, appWidgetId, updateIfNecessary, fetchNewCurrentLocation, retryCount);
                        break;

                    case 2:
                        LogManager.d(3, "GarvilorWidgetService", "Widget " + appWidgetId + " is medium according to prefs");
                        updateMediumWidget(appWidgetManager, appWidgetId, updateIfNecessary, fetchNewCurrentLocation, retryCount);
                        break;

                    case 3:
                        LogManager.d(3, "GarvilorWidgetService", "Widget " + appWidgetId + " is large according to prefs");
                        updateLargeWidget(appWidgetManager, appWidgetId, updateIfNecessary, fetchNewCurrentLocation, retryCount);
                        break;

                    default:
                        LogManager.d(3, "GarvilorWidgetService", "Widget " + appWidgetId + " has an invalid type according to prefs");
                        break;
                }
            }
        } else {
            // Problem getting the widget prefs from saved preferences
            LogManager.d(3, "GarvilorWidgetService", "Could not get any preferences for widget id: " + appWidgetId);
        }
    }

    /**
     * Builds the medium layout from the medium config click, the resolved location, cached
     * conditions and the first cached forecast, optionally triggers a background fetch, then
     * pushes the views; a missing value leaves that view at its layout default.
     */
    private void updateMediumWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean updateIfNecessary, boolean fetchNewCurrentLocation, int retryCount) {
        LogManager.d(3, "GarvilorWidgetService", "Updating medium widget: " + appWidgetId);
        // Build the widget update for this widget id
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget);

        LogManager.d(3, "GarvilorWidgetService", "Updating widget views: " + appWidgetId);

        WidgetPreferences widgetPreferences = null;
        GarvilorLocation widgetLocation = null;
        WeatherData weatherData = null;
        ArrayList<Forecast> forecastList = null;
        Forecast firstForecast = null;
        ArrayList<Conditions> conditionsList = null;
        Conditions currentConditions = null;
        Integer currentIconId = null;
        String labelDay = "Forecast";        // The day prefix for the top forecast

        // Load preferences for the widget
        widgetPreferences = loadWidgetPreferences(appWidgetId);

        // Set the widget click intent (for launching config activity)
        remoteViews = setConfigClickIntent(remoteViews, WidgetConfigurationActivityMedium.class, appWidgetId);

        // Determine what location to use for the widget
        widgetLocation = resolveWidgetLocation(appWidgetId, widgetPreferences, fetchNewCurrentLocation);
        // Without a location there is no cache lookup, so weatherData stays null and the widget
        // shows only the placeholder text and the config tap target.
        if (widgetLocation != null) {
            String locationType = widgetLocation.getType();
            String locationCode = widgetLocation.getCode();

            remoteViews = setLocationClickIntent(remoteViews, locationType, locationCode, appWidgetId);

            remoteViews.setTextViewText(R.id.widget_textview_location, widgetLocation.getName());

            //////////////////////////////////////////////////////////////////////////////////////////
            // Populate the widget with any cached data. Kick off a fetch if the cached data is stale
            //////////////////////////////////////////////////////////////////////////////////////////
            LogManager.d(3, "GarvilorWidgetService", "Fetching data from cache for widget: " + appWidgetId);
            CacheProvider cacheProvider = CacheProvider.getInstance();

            // The cache read comes before any refresh, so this pass always shows what was cached
            // at this moment; fresh data from the fetch is not drawn by this call.
            weatherData = cacheProvider.getWeatherData(getApplicationContext(), widgetLocation);

            // If updating is requested, check if a refresh is necessary
            if (updateIfNecessary) {
                // When updateIfNecessary is false, as on the cache-miss path of a clock tick,
                // stale data is shown and nothing is fetched.
                refreshWeatherIfStale(weatherData, widgetLocation, appWidgetId, retryCount);
            }
            //////////////////////////////////////////////////////////////////////////////////////////

        } else {
            // Replacing the location text is the only change on this path besides the config tap
            // target.
            remoteViews.setTextViewText(R.id.widget_textview_location, "Unknown location");
        }

        //Update current day weather
        if (weatherData != null)
        {

            // Only the first entry of the conditions list is shown as the current temperature; a
            // null or empty list shows a dash instead.
            conditionsList = weatherData.getConditionsList();
            currentConditions = null;
            if (conditionsList != null && conditionsList.size() > 0)
                currentConditions = conditionsList.get(0);

            if (currentConditions != null) {
                LogManager.d(3, "GarvilorWidgetService", "Setting current temperature for widget: " + appWidgetId);
                remoteViews.setTextViewText(R.id.widget_textview_now, currentConditions.getTempCDisplay(true) );
            } else {
                LogManager.d(3, "GarvilorWidgetService", "Current conditions are null, not showing current temperature");
                remoteViews.setTextViewText(R.id.widget_textview_now, "-" );
            }

            forecastList = weatherData.getForecasts();
            firstForecast = null;
            // Only the first forecast drives the max and min, icon, precis and day label; with no
            // forecast those views keep their layout defaults.
            if (forecastList != null && forecastList.size() > 0)
                firstForecast = forecastList.get(0);

            if (firstForecast != null) {
                LogManager.d(3, "GarvilorWidgetService", "Setting forecast views for widget: " + appWidgetId);

                //Set the forecast day's forecast in The Views
                remoteViews.setTextViewText(R.id.widget_textview_max, String.valueOf(firstForecast.getTempMaxC()));
                remoteViews.setTextViewText(R.id.widget_textview_min, String.valueOf(firstForecast.getTempMinC()));

                // Set the icon and text
                String iconName = weatherData.getCurrentIconString(widgetLocation);
                // An icon name of null or empty string leaves both the icon and precis views
                // unchanged.
                if (iconName != null && iconName.length() > 0) {
                    boolean isNight = false;
                    // weatherData is only set once a location resolves, so this guard is always
                    // true here and isNight comes from the first forecast's sunrise and sunset.
                    if (widgetLocation != null) {
                        isNight = Utils.isNight(widgetLocation, firstForecast.getSunriseTime(), firstForecast.getSunsetTime());
                    }

                    // Night and day use separate name-to-resource maps; a name missing from the
                    // chosen map leaves currentIconId null.
                    if (isNight) {
                        if (Icons.mediumIconNightMap.containsKey(iconName))
                            currentIconId = (Integer) Icons.mediumIconNightMap.get(iconName);
                    } else {
                        if (Icons.mediumIconMap.containsKey(iconName))
                            currentIconId = (Integer) Icons.mediumIconMap.get(iconName);
                    }

                    // When no resource was found the icon view keeps its previous or default
                    // image.
                    if (currentIconId != null) {
                        remoteViews.setImageViewResource(R.id.widget_icon, currentIconId);
                    }
                    // Set the precis text below the image
                    String iconLongName = "";
                    // The precis is derived from the icon name: underscores become spaces and the
                    // image suffixes are removed before Utils.initCap, so a name like
                    // light_rain.png becomes light rain before capitalisation.
                    if (iconName != null)
                        iconLongName = Utils.initCap(iconName.replaceAll("_", " ").replaceAll(".png", "").replaceAll(".gif", ""));
                    remoteViews.setTextViewText(R.id.widget_textview_precis, iconLongName);
                }


                //Set Day String
                if (widgetLocation != null) {
                    labelDay = "Forecast";   // This is default in case something goes wrong later
                    if (firstForecast != null) {
                        // The first forecast's date is compared with the location's local date:
                        // later shows Tomorrow, equal shows Today, and earlier keeps the Forecast
                        // default set just above.
                        int ii = firstForecast.getDate().compareTo(widgetLocation.getLocalCurrentDate());
                        if (ii > 0) {
                            labelDay = "Tomorrow";
                        } else if (ii == 0) {
                            labelDay = "Today";
                        }
                    }
                }
                remoteViews.setTextViewText(R.id.widget_textview_day_label, labelDay);
            } //end if firstForecast != null
        } //end if weatherData != null


        //now that all views, if any, have been established, proceed with updating the widgets
        LogManager.d(3, "GarvilorWidgetService", "Updating widget on homescreen: " + appWidgetId);
        // Request the widget update for the relevant widget id
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
 }

    /**
     * Redraws a large widget from the WidgetData that updateLargeWidget last saved, with a fresh
     * clock bitmap and date; if nothing is cached it falls back to a cache-only full update.
     */
    private void updateLargeWidgetFromCache(AppWidgetManager appWidgetManager, int appWidgetId) {
        LogManager.d(3, "GarvilorWidgetService", "Updating large widget from cache: " + appWidgetId);
        CacheProvider cache = CacheProvider.getInstance();
        try {
            // Throws CacheException when no WidgetData is stored for this id, which sends control
            // to the catch block below.
            WidgetData cachedWidgetData = cache.getWidgetData(getApplicationContext(), appWidgetId);
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_large);
            remoteViews = setConfigClickIntent(remoteViews, WidgetConfigurationActivityLarge.class, appWidgetId);
            LogManager.d(3, "GarvilorWidgetService", "Updating views from cached data: " + appWidgetId);
            // Set the day label
            remoteViews.setTextViewText(R.id.widget_textview_day_label, cachedWidgetData.getDayLabel());
            // Set the location name
            remoteViews.setTextViewText(R.id.widget_textview_location, cachedWidgetData.getLocationName());

            //Set the forecast day's forecast maximum/minimum temperatures
            remoteViews.setTextViewText(R.id.widget_textview_max, String.valueOf(cachedWidgetData.getTempMax()));
            remoteViews.setTextViewText(R.id.widget_textview_min, String.valueOf(cachedWidgetData.getTempMin()));

            // Set the current temperature
            remoteViews.setTextViewText(R.id.widget_textview_now, cachedWidgetData.getTempNowDisplay(true));
            // Set the precis text (long name)
            remoteViews.setTextViewText(R.id.widget_textview_precis, cachedWidgetData.getPrecis());

            // Set the current icon
            Integer iconId;
            // The saved night flag picks the map without a containsKey check, so an unknown or
            // empty icon name yields null and the icon is left as is.
            if (cachedWidgetData.isNight()) {
                iconId = (Integer) Icons.mediumIconNightMap.get(cachedWidgetData.getIconString());
            }
            else {
                iconId = (Integer) Icons.mediumIconMap.get(cachedWidgetData.getIconString());
            }
            if (iconId != null) {
                remoteViews.setImageViewResource(R.id.widget_icon, iconId);
            }

            // The font here comes from the app-wide clock font preference, while updateLargeWidget
            // reads the font file stored in the widget's own preferences.
            String clockFont = PreferencesProvider.getInstance().getWidgetClockFont(getApplicationContext());
            Calendar currentDate = Calendar.getInstance();

            // Create the clock bitmap
            Bitmap clockBitmap= createClockBitmap(currentDate, clockFont);
            // Full weekday name, day number, full month name and four-digit year, formatted in the
            // device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy");
            String date = dateFormat.format(currentDate.getTime());

            // Set the date string
            remoteViews.setTextViewText(R.id.widget_textview_date, date);
            remoteViews.setImageViewBitmap(R.id.widget_img_clock, clockBitmap);

            // Create the clickable intents
            String[] clockApp = PreferencesProvider.getInstance().getWidgetClockApp(this.getApplicationContext());

            // Location type and code come from the saved WidgetData; setLocationClickIntent skips
            // the tap target if either is empty.
            remoteViews = setLocationClickIntent(remoteViews, cachedWidgetData.getLocType(), cachedWidgetData.getLocCode(), appWidgetId);
            remoteViews = setConfigClickIntent(remoteViews, WidgetConfigurationActivityLarge.class, appWidgetId);
            remoteViews = setClockAppClickIntent(remoteViews, clockApp);

            // Update the widget
            LogManager.d(3, "GarvilorWidgetService", "Updating widget on homescreen: " + appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            // Schedule the next update
            LogManager.d(3, "GarvilorWidgetService", "Setting the clock update schedule: " + appWidgetId);
            // Each cached redraw re-arms the minute alarm, keeping the clock tick chain going.
            scheduleClockAlarm();

        } catch (CacheException e) {
            //we can not update from cache, so do a full update of the widget instead
            LogManager.w("GarvilorWidgetService","No data in cache, we should do a real update");
            // Passing false for both flags and a count of 0 means this fallback neither fetches
            // weather nor polls for a location; it draws whatever the cache holds.
            updateLargeWidget(appWidgetManager,appWidgetId,false, false,0);

        }

    }

    /**
     * Builds the large layout like the medium one but also saves the shown values as WidgetData
     * for clock ticks, always draws the clock bitmap and date, wires the clock tap target, and
     * re-arms the minute alarm.
     */
    private void updateLargeWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean updateIfNecessary, boolean fetchNewCurrentLocation, int retryCount) {
        LogManager.d(3, "GarvilorWidgetService", "Updating large widget: " + appWidgetId);
        // Build the widget update for this widget id
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_large);

        LogManager.d(3, "GarvilorWidgetService", "Updating widget views: " + appWidgetId);

        WidgetPreferences widgetPreferences = null;
        GarvilorLocation widgetLocation = null;
        WeatherData weatherData = null;
        ArrayList<Forecast> forecastList = null;
        Forecast firstForecast = null;
        ArrayList<Conditions> conditionsList = null;
        Conditions currentConditions = null;
        // -999 marks temperatures that were not available; these values are written into
        // WidgetData unchanged when conditions or forecast are missing.
        float currentTempN = -999;
        int maxC = -999;
        int minC = -999;
        String precis = "";
        String iconName = "";
        Integer currentIconId = null;
        String labelDay = "";        // The day prefix for the top forecast
        String locationName = "";
        String locationType = "";
        String locationCode = "";

        // Load preferences for the widget
        widgetPreferences = loadWidgetPreferences(appWidgetId);

        // Determine what location to use for the widget
        widgetLocation = resolveWidgetLocation(appWidgetId, widgetPreferences, fetchNewCurrentLocation);

        // Set the widget click intent (for launching config activity)
        remoteViews = setConfigClickIntent(remoteViews, WidgetConfigurationActivityLarge.class, appWidgetId);
        String clockFont = null;
        if (widgetPreferences != null) {
            // With no preferences the font stays null, and createClockBitmap then uses the default
            // typeface.
            clockFont = widgetPreferences.getWidgetClockFontFile();
        }

        if (widgetLocation != null) {
            // Set the click intents
            locationType = widgetLocation.getType();
            locationCode = widgetLocation.getCode();

            remoteViews = setLocationClickIntent(remoteViews, locationType, locationCode, appWidgetId);

            remoteViews.setTextViewText(R.id.widget_textview_location, widgetLocation.getName());

            //////////////////////////////////////////////////////////////////////////////////////////
            // Populate the widget with any cached data. Kick off a fetch if the cached data is stale
            //////////////////////////////////////////////////////////////////////////////////////////
            LogManager.d(3, "GarvilorWidgetService", "Fetching data from cache for widget: " + appWidgetId);
            CacheProvider cacheProvider = CacheProvider.getInstance();

            // As in the medium widget, this reads the cache first, so any refresh triggered just
            // below only affects later draws.
            weatherData = cacheProvider.getWeatherData(getApplicationContext(), widgetLocation);

            // If updating is requested, check if a refresh is necessary
            if (updateIfNecessary) {
                refreshWeatherIfStale(weatherData, widgetLocation, appWidgetId, retryCount);
            }
            //////////////////////////////////////////////////////////////////////////////////////////

            //Update current day weather
            if (weatherData != null)
            {

                conditionsList = weatherData.getConditionsList();
                currentConditions = null;
                if (conditionsList != null && conditionsList.size() > 0)
                    currentConditions = conditionsList.get(0);

                if (currentConditions != null) {
                    LogManager.d(3, "GarvilorWidgetService", "Setting current temperature for widget: " + appWidgetId);
                    // The raw temperature is kept separately from the display string so it can be
                    // stored in WidgetData.
                    currentTempN = currentConditions.getTempC();
                    remoteViews.setTextViewText(R.id.widget_textview_now, currentConditions.getTempCDisplay(true) );
                } else {
                    LogManager.d(3, "GarvilorWidgetService", "Current conditions are null, not showing current temperature");
                    remoteViews.setTextViewText(R.id.widget_textview_now, "-" );
                }

                forecastList = weatherData.getForecasts();
                firstForecast = null;
                if (forecastList != null && forecastList.size() > 0)
                    firstForecast = forecastList.get(0);

                // Stays false unless a forecast and an icon name are both present, and is saved
                // with the WidgetData either way.
                boolean isNight = false;
                if (firstForecast != null) {
                    LogManager.d(3, "GarvilorWidgetService", "Setting forecast views for widget: " + appWidgetId);

                    maxC = firstForecast.getTempMaxC();
                    minC = firstForecast.getTempMinC();
                    //Set the forecast day's forecast in The Views
                    remoteViews.setTextViewText(R.id.widget_textview_max, String.valueOf(firstForecast.getTempMaxC()));
                    remoteViews.setTextViewText(R.id.widget_textview_min, String.valueOf(firstForecast.getTempMinC()));

                    // Set the icon and text
                    iconName = weatherData.getCurrentIconString(widgetLocation);
                    if (iconName != null && iconName.length() > 0) {
                        if (widgetLocation != null) {
                            isNight = Utils.isNight(widgetLocation, firstForecast.getSunriseTime(), firstForecast.getSunsetTime());
                        }

                        if (isNight) {
                            if (Icons.mediumIconNightMap.containsKey(iconName))
                                currentIconId = (Integer) Icons.mediumIconNightMap.get(iconName);
                        } else {
                            if (Icons.mediumIconMap.containsKey(iconName))
                                currentIconId = (Integer) Icons.mediumIconMap.get(iconName);
                        }

                        if (currentIconId != null) {
                            remoteViews.setImageViewResource(R.id.widget_icon, currentIconId);
                        }
                        // Set the precis text below the image
                        precis = "";
                        if (iconName != null)
                            precis = Utils.initCap(iconName.replaceAll("_", " ").replaceAll(".png", "").replaceAll(".gif", ""));
                        remoteViews.setTextViewText(R.id.widget_textview_precis, precis);
                    }

                    // Same rule as the medium widget: later forecast date gives Tomorrow, same
                    // date gives Today, earlier keeps Forecast; locationName is filled only on
                    // this path.
                    labelDay = "Forecast";   // This is default in case something goes wrong later
                    if (widgetLocation != null) {
                        locationName = widgetLocation.getName();
                        int ii = firstForecast.getDate().compareTo(widgetLocation.getLocalCurrentDate());
                        if (ii > 0) {
                            labelDay = "Tomorrow";
                        } else if (ii == 0) {
                            labelDay = "Today";
                        }
                    }
                    remoteViews.setTextViewText(R.id.widget_textview_day_label, labelDay);
                } //end if firstForecast != null


                // need to save the widget to cache so we can just do clock updates
                WidgetData widgetData = new WidgetData(appWidgetId, maxC, minC, -999, -999, locationName, locationType, locationCode, precis, labelDay, "", iconName, isNight, currentTempN);
                // Saved whenever weather data exists, even with no forecast, so a clock tick may
                // redraw with -999 temperatures and empty labels until a forecast arrives.
                LogManager.d(3, "GarvilorWidgetService", "Saving widget data to cache for use in clock updates");
                cacheProvider.addNewWidgetData(getApplicationContext(), widgetData);
            } //end if weatherData != null


        } else {
            // This layout shows a different placeholder from the medium and small ones, and still
            // gets its clock and date below.
            remoteViews.setTextViewText(R.id.widget_textview_location, "Updating location");
        }

        // The clock and date are drawn whether or not a location or weather data was found.
        Calendar currentDate = Calendar.getInstance();

        // Create the clock bitmap
        Bitmap clockBitmap= createClockBitmap(currentDate, clockFont);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy");
        String date = dateFormat.format(currentDate.getTime());

        // Set the date string
        remoteViews.setTextViewText(R.id.widget_textview_date, date);
        remoteViews.setImageViewBitmap(R.id.widget_img_clock, clockBitmap);

        // Create the clickable intents
        String[] clockApp = PreferencesProvider.getInstance().getWidgetClockApp(this.getApplicationContext());

        remoteViews = setClockAppClickIntent(remoteViews, clockApp);

        // Update the widget
        LogManager.d(3, "GarvilorWidgetService", "Updating widget on homescreen: " + appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // Schedule the next update
        LogManager.d(3, "GarvilorWidgetService", "Setting the clock update schedule: " + appWidgetId);
        // Every full large update re-arms the minute alarm, even when no weather was shown.
        scheduleClockAlarm();

    }

    /**
     * Same flow as the medium widget with the small layout and small config screen, but without a
     * day label and without saving WidgetData.
     */
    private void updateSmallWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean updateIfNecessary, boolean fetchNewCurrentLocation, int retryCount) {
        LogManager.d(3, "GarvilorWidgetService", "Updating small widget: " + appWidgetId);
        // Build the widget update for this widget id
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_small);

        LogManager.d(3, "GarvilorWidgetService", "Updating widget views: " + appWidgetId);

        WidgetPreferences widgetPreferences = null;
        GarvilorLocation widgetLocation = null;
        WeatherData weatherData = null;
        ArrayList<Forecast> forecastList = null;
        Forecast firstForecast = null;
        ArrayList<Conditions> conditionsList = null;
        Conditions currentConditions = null;
        Integer currentIconId = null;

        // Load preferences for the widget
        widgetPreferences = loadWidgetPreferences(appWidgetId);

        // Set the widget click intent (for launching config activity)
        remoteViews = setConfigClickIntent(remoteViews, WidgetConfigurationActivitySmall.class, appWidgetId);

        // Determine what location to use for the widget
        widgetLocation = resolveWidgetLocation(appWidgetId, widgetPreferences, fetchNewCurrentLocation);
        if (widgetLocation != null) {
            String locationType = widgetLocation.getType();
            String locationCode = widgetLocation.getCode();

            remoteViews = setLocationClickIntent(remoteViews, locationType, locationCode, appWidgetId);

            // Location type and code feed the app tap target set just above; the name is shown as
            // given by the cache entry.
            remoteViews.setTextViewText(R.id.widget_textview_location, widgetLocation.getName());

            //////////////////////////////////////////////////////////////////////////////////////////
            // Populate the widget with any cached data. Kick off a fetch if the cached data is stale
            //////////////////////////////////////////////////////////////////////////////////////////
            LogManager.d(3, "GarvilorWidgetService", "Fetching data from cache for widget: " + appWidgetId);
            CacheProvider cacheProvider = CacheProvider.getInstance();

            weatherData = cacheProvider.getWeatherData(getApplicationContext(), widgetLocation);

            // If updating is requested, check if a refresh is necessary
            if (updateIfNecessary) {
                refreshWeatherIfStale(weatherData, widgetLocation, appWidgetId, retryCount);
            }
            //////////////////////////////////////////////////////////////////////////////////////////

        } else {
            // With no location the small layout shows only this text and the config tap target.
            remoteViews.setTextViewText(R.id.widget_textview_location, "Unknown location");
        }

        //Update current day weather
        if (weatherData != null)
        {

            conditionsList = weatherData.getConditionsList();
            currentConditions = null;
            if (conditionsList != null && conditionsList.size() > 0)
                currentConditions = conditionsList.get(0);

            if (currentConditions != null) {
                LogManager.d(3, "GarvilorWidgetService", "Setting current temperature for widget: " + appWidgetId);
                remoteViews.setTextViewText(R.id.widget_textview_now, currentConditions.getTempCDisplay(true) );
            } else {
                LogManager.d(3, "GarvilorWidgetService", "Current conditions are null, not showing current temperature");
                remoteViews.setTextViewText(R.id.widget_textview_now, "-" );
            }

            forecastList = weatherData.getForecasts();
            firstForecast = null;
            if (forecastList != null && forecastList.size() > 0)
                firstForecast = forecastList.get(0);

            // The small layout shows max, min, icon and precis from the first forecast but has no
            // day label.
            if (firstForecast != null) {
                LogManager.d(3, "GarvilorWidgetService", "Setting forecast views for widget: " + appWidgetId);

                //Set the forecast day's forecast in The Views
                remoteViews.setTextViewText(R.id.widget_textview_max, String.valueOf(firstForecast.getTempMaxC()));
                remoteViews.setTextViewText(R.id.widget_textview_min, String.valueOf(firstForecast.getTempMinC()));

                // Set the icon and text
                String iconName = weatherData.getCurrentIconString(widgetLocation);
                if (iconName != null && iconName.length() > 0) {
                    boolean isNight = false;
                    if (widgetLocation != null) {
                        isNight = Utils.isNight(widgetLocation, firstForecast.getSunriseTime(), firstForecast.getSunsetTime());
                    }

                    if (isNight) {
                        if (Icons.mediumIconNightMap.containsKey(iconName))
                            currentIconId = (Integer) Icons.mediumIconNightMap.get(iconName);
                    } else {
                        if (Icons.mediumIconMap.containsKey(iconName))
                            currentIconId = (Integer) Icons.mediumIconMap.get(iconName);
                    }

                    if (currentIconId != null) {
                        remoteViews.setImageViewResource(R.id.widget_icon, currentIconId);
                    }
                    // Set the precis text below the image
                    String iconLongName = "";
                    if (iconName != null)
                        iconLongName = Utils.initCap(iconName.replaceAll("_", " ").replaceAll(".png", "").replaceAll(".gif", ""));
                    remoteViews.setTextViewText(R.id.widget_textview_precis, iconLongName);
                }
            } //end if firstForecast != null
        } //end if weatherData != null


        //now that all views, if any, have been established, proceed with updating the widgets
        LogManager.d(3, "GarvilorWidgetService", "Updating widget on homescreen: " + appWidgetId);
        // Request the widget update for the relevant widget id
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Decides whether to ask for fresh data: with no weather data, no forecasts, or an empty
     * forecast list it always fetches; otherwise the first forecast's own needToUpdate decides.
     */
    private void refreshWeatherIfStale(WeatherData weatherData, GarvilorLocation location, int appWidgetId, int retryCount) {
        //fetch data from web service if there is not enough cached data to display the widget
        boolean needToUpdate = true;
        if (weatherData != null) {
            Forecast firstForecast = null;
            // getForecasts is called again rather than stored, so a null list and an empty list
            // are both treated as nothing cached.
            if (weatherData.getForecasts() != null && !weatherData.getForecasts().isEmpty()) {
                firstForecast = weatherData.getForecasts().get(0);
            }
            //if forecast is stale, fetch new weather data
            if (firstForecast != null) {
                // Only the first forecast is checked; later forecasts do not affect the decision.
                needToUpdate = firstForecast.needToUpdate();
            }
        }
        if (needToUpdate) {
            fetchWeatherData(location, appWidgetId, retryCount);
        }
    }

    /**
     * Hands the fetch to GarvilorService with action 3. The widget id and retry count go with
     * it, so a failure can come back as an update-failed intent carrying the same count.
     */
    private void fetchWeatherData(GarvilorLocation location, int appWidgetId, int retryCount) {
        LogManager.d(5, "GarvilorWidgetService", "METHOD: getWeatherDataFromWebservice()");
        // A null location sends nothing, so a widget with no resolved location never triggers a
        // fetch from here.
        if (location != null) {
            // fetch the next days forecasts
            Intent serviceIntent = new Intent(getApplicationContext(), GarvilorService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("au.com.garvilor.android.weatherzonelib.KEY_ACTION", 3);
            bundle.putParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION",
                    location);
            bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            LogManager.d(3, "GarvilorWidgetService", "Fetching new weather data with retry count: " + retryCount);
            bundle.putInt("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", retryCount);
            serviceIntent.putExtras(bundle);
            this.startService(serviceIntent);

        }
    }

    /**
     * Returns null when nothing is saved for this id; callers then resolve no location.
     */
    private WidgetPreferences loadWidgetPreferences(int appWidgetId) {
        return PreferencesProvider.getInstance().getWidgetPreferences(getApplicationContext(), appWidgetId);
    }

    /**
     * Turns a widget's preferences into a location: null preferences give null; a fixed location
     * is looked up in the cache by type and code; a current-location widget uses the most recent
     * cached fix and may request a new one.
     */
    private GarvilorLocation resolveWidgetLocation(int appWidgetId, WidgetPreferences widgetPreferences, boolean fetchNewCurrentLocation) {
        GarvilorLocation resolvedLocation = null;
        // Get the weather data for the given location
        if (widgetPreferences != null) {
            String locationType = null;
            String locationCode = null;

            // A fixed location failing its cache lookup logs and returns null, so the widget shows
            // its placeholder rather than weather.
            if (!widgetPreferences.useCurrentLocation()) {
                locationType = widgetPreferences.getWidgetLocType();
                locationCode = widgetPreferences.getWidgetLocCode();
                try {
                    CacheProvider cacheProvider = CacheProvider.getInstance();
                    resolvedLocation = cacheProvider.getLocationEntry(getApplicationContext(), locationType, locationCode);
                    LogManager.d(3, "GarvilorWidgetService", "Location for widget " + appWidgetId + " found: " + resolvedLocation.getType() + ", " + resolvedLocation.getCode());
                } catch (CacheException e) {
                    // Something went wrong - could not get requested location from cache (not showing any weather data)
                    LogManager.d(3, "GarvilorWidgetService", "Could not get location for app widget: " + appWidgetId);
                }
            } else {
                // Use last known current location
                resolvedLocation = getLastKnownLocation(appWidgetId, fetchNewCurrentLocation);

            }
        }
        // May be null on any path, which every caller checks before reading the location.
        return resolvedLocation;
    }

    /**
     * Sets the tap on the app area to open GarvilorActivity on this widget's location; with a null
     * view set or an empty type or code it returns the views unchanged, leaving no tap target.
     */
    private RemoteViews setLocationClickIntent(RemoteViews remoteViews, String locationType, String locationCode, int appWidgetId) {
        if (remoteViews != null && !TextUtils.isEmpty(locationType) && !TextUtils.isEmpty(locationCode)) {
            Intent locationClickIntent = new Intent(this, GarvilorActivity.class);
            locationClickIntent.setAction(android.content.Intent.ACTION_VIEW);
            // The type and code are added to the data URI, and the widget id is the request code,
            // so each widget and location gets its own PendingIntent.
            locationClickIntent.setData(Uri.parse(LocationsProvider.contentUri + "/" + locationType + "/" + locationCode));
            locationClickIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE", locationCode);
            locationClickIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE", locationType);
            // The reinitialize flag and widget id go to the activity along with the location code
            // and type.
            locationClickIntent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_REINITIALIZE", true);
            locationClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // With CLEAR_TOP and SINGLE_TOP, an instance of the activity already on top receives
            // the new intent instead of a second instance being stacked.
            locationClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId,
                    locationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_clickable_app, pendingIntent);
        }

        return remoteViews;
    }

    /**
     * Picks the clock tap target: with no saved preference, or one whose package or class is
     * empty, the built-in table is searched; otherwise the saved component is used. If no match is
     * installed, no tap target is set on the clock.
     */
    private RemoteViews setClockAppClickIntent(RemoteViews remoteViews, String[] clockApp) {
        Intent clockIntent = new Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER);

        // Determine clock app intent
        // If the preference is null, try to find the matching clock
        if (clockApp == null) {
            clockIntent = findClockAppIntent();
        } else {
            // Build custom apps intents by combining its component
            // Verify that the component name is valid
            if (TextUtils.isEmpty(clockApp[0]) || TextUtils.isEmpty(clockApp[1])) {
                // Falls back to the table only for empty parts; a saved component that is no
                // longer installed makes buildClockAppIntent return null instead.
                clockIntent = findClockAppIntent();
            } else {
                clockIntent = buildClockAppIntent(clockApp);
            }
        }

        // Set on click pending intent methods for the relevant elements of the widget layout
        if (clockIntent != null) {
            // Request code 0 is shared by every large widget; FLAG_UPDATE_CURRENT updates the one
            // PendingIntent with whichever clock intent was built last.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    clockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_img_clock, pendingIntent);
        }
        return remoteViews;
    }


    /**
     * Returns an intent for the first table row whose activity the PackageManager knows, or null
     * when none is installed.
     */
    private Intent findClockAppIntent() {
        PackageManager pkgMgr = getPackageManager();
        Intent clockAppIntent = null;
        for (int i=0; i< clockApps.length; i++) {
            String title = clockApps[i][0];
            String pkg = clockApps[i][1];
            String className = clockApps[i][2];
            ComponentName componentName = new ComponentName(pkg, className);
            try {
                // The lookup result is discarded; only whether it throws NameNotFoundException
                // matters.
                pkgMgr.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                // We found the clock app
                clockAppIntent = new Intent();
                clockAppIntent.setComponent(componentName);
                LogManager.d(3, "GarvilorWidgetService", "Found " + title + " --> " + pkg + "/" + className);
                break;
            }
            catch (PackageManager.NameNotFoundException e) {
                // A missing row moves on to the next one; running past the last leaves the result
                // null.
                continue;
            }
        }
        return clockAppIntent;
    }

    /**
     * Expects the package name in element 0 and the activity class in element 1; returns null for
     * a null array, an empty part, or an activity that is not installed.
     */
    private Intent buildClockAppIntent(String[] clockApp) {
        PackageManager pkgMgr = getPackageManager();
        Intent clockAppIntent = null;
        if (clockApp != null) {
            if (!TextUtils.isEmpty(clockApp[0]) && !TextUtils.isEmpty(clockApp[1])) {
                ComponentName componentName = new ComponentName(clockApp[0], clockApp[1]);
                try {
                    pkgMgr.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                    // We found the clock app
                    clockAppIntent = new Intent();
                    clockAppIntent.setComponent(componentName);
                    LogManager.d(3, "GarvilorWidgetService", "Found user clock app");
                }
                catch (PackageManager.NameNotFoundException e) {
                    // An activity that is no longer installed gives no tap target rather than an
                    // error.
                    clockAppIntent = null;
                }
            }
        }
        return clockAppIntent;
    }

    /**
     * Sets the tap on the config area to open the given configuration activity for this widget;
     * the widget id is the request code, and FLAG_CANCEL_CURRENT discards the previous
     * PendingIntent for that id before a new one is made.
     */
    private RemoteViews setConfigClickIntent(RemoteViews remoteViews, Class<?> classToLaunch, int appWidgetId) {
        if (remoteViews != null && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent configIntent = new Intent(this, classToLaunch);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), appWidgetId,
                    configIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_clickable_config, pendingIntent);
        }

        return remoteViews;
    }




    /**
     * Draws the current time as white, shadowed, centered text on a bitmap of 256 by 68 dip, so
     * the clock can use a bundled font that RemoteViews text views cannot.
     */
    private Bitmap createClockBitmap(Calendar currentDate, String clockFont) {
        Bitmap clockBitmap;
        // Create the clock bitmap

        int ampm = currentDate.get(Calendar.AM_PM);
        boolean is24Hour = true;
        SimpleDateFormat clockTimeFormat = null;
        // Follows the device's 12 or 24 hour setting; in 12-hour mode am or pm is drawn separately
        // in smaller text.
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            clockTimeFormat = new SimpleDateFormat("HH:mm");
            is24Hour = true;
        } else {
            clockTimeFormat = new SimpleDateFormat("h:mm");
            is24Hour = false;
        }

        String time = clockTimeFormat.format(currentDate.getTime());
        clockBitmap = Bitmap.createBitmap(
                Utils.pixelsFromDip(getApplicationContext(), 256F),
                Utils.pixelsFromDip(getApplicationContext(), 68F),
                Bitmap.Config.ARGB_8888
                );
        Canvas canvas = new Canvas(clockBitmap);
        Paint paint = new Paint();

        paint.setTextSize(Utils.pixelsFromDip(getApplicationContext(), 64F));
        Typeface type = Typeface.DEFAULT;

        // An empty or null font, or the word system, gives the default typeface; any other value
        // is loaded as a file name from the app's assets.
        if (!TextUtils.isEmpty(clockFont)) {
            if ("system".equals(clockFont)) {
                type = Typeface.DEFAULT;
            }  else {
                type = Typeface.createFromAsset(getApplicationContext().getAssets(), clockFont);
            }
        }
        paint.setTypeface(type);

        float scalingFactor = 1F;
        // Two bundled fonts get larger text: 64 dip becomes 76.8 dip for the first and 89.6 dip
        // for the second; other fonts stay at 64 dip.
        if ("Crimson-Roman.otf".equals(clockFont)) {
            scalingFactor = 1.2F;
        } else if ("Surface-Medium.otf".equals(clockFont)) {
            scalingFactor = 1.4F;
        }

        paint.setTextSize(Utils.pixelsFromDip(getApplicationContext(), 64F * scalingFactor));
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(1F, 1F, 1F, Color.argb(190, 0, 0, 0));
        paint.setTextAlign(Paint.Align.CENTER);
        // With center alignment, x of 128 dip puts the time in the middle of the 256 dip width,
        // and 60 dip is the text baseline.
        canvas.drawText(time, Utils.pixelsFromDip(getApplicationContext(), 128F), Utils.pixelsFromDip(getApplicationContext(), 60F), paint);
        float textWidth = paint.measureText(time);
        if (!is24Hour) {
            paint.setTextSize(Utils.pixelsFromDip(getApplicationContext(), 18F));
            paint.setTextAlign(Paint.Align.LEFT);
            // The suffix starts 2 dip to the right of the time's right edge, since the centered
            // time spans half its measured width on each side of 128 dip.
            canvas.drawText(ampm ==  Calendar.AM ? "am" : "pm", Utils.pixelsFromDip(getApplicationContext(), 130F) + textWidth / 2F, Utils.pixelsFromDip(getApplicationContext(), 60F), paint);
        }
        return clockBitmap;
    }

    /**
     * Returns the most recent cached current location, or null, and when allowed asks for a new
     * fix if there is none or the cached one is older than six minutes; the fix arrives later, so
     * this call still returns the older value.
     */
    private GarvilorLocation getLastKnownLocation(int appWidgetId, boolean fetchNewCurrentLocation) {
        LogManager.d(3, "GarvilorWidgetService", "Getting last known location");
        GarvilorLocation lastKnownLocation = null;

        try {
            CacheProvider cacheProvider = CacheProvider.getInstance();
            // A CacheException is logged and leaves the location null, which with fetching allowed
            // leads to a location request.
            lastKnownLocation = cacheProvider.getMostRecentCurrentLocation(getApplicationContext(), this.getContentResolver());
        }
        catch (CacheException e) {
            LogManager.d(3, "GarvilorWidgetService", "Could not get recent location from cache");
        }

        // When false, as on the clock-tick fallback, no location request is made and the cached
        // value is returned as is.
        if (fetchNewCurrentLocation) {
            // Start location services if we don't have a recent location
            if (lastKnownLocation == null) {
                // Call out to location polling service
                if (requestLocationFix(appWidgetId)) {
                }
            } else {
                // We found a recent location, but still check if the time is older than 6 minutes
                long locationTimestamp = lastKnownLocation.getCurrentLocationTime().getTimeInMillis();
                // Six minutes is 360000 ms; a fix taken seven minutes ago triggers a request but
                // is still returned and shown this time.
                if (locationTimestamp < System.currentTimeMillis() - (1000 * 60 * 6)) {
                    // The last known location is old - start location polling for this widget to fetch a new location
                    LogManager.d(3, "GarvilorWidgetService", "Requesting new current location");
                    if (requestLocationFix(appWidgetId)) {
                    }
                }
            }
        }

        return lastKnownLocation;
    }

    /**
     * Sends a broadcast to LocationPoller asking for one fix from the network provider, with a
     * follow-up intent to LocationReceiver that carries the widget id; returns true only when that
     * broadcast was sent.
     */
    private boolean requestLocationFix(int appWidgetId) {
        boolean locationFetchStarted = false;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        String locationProvider = null;
        boolean networkEnabled = false;
        try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        try {
            // An exception from the provider check is treated as the provider being disabled.
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }
        // Only the network provider is used for location polling
        if (networkEnabled) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }

        // With the network provider disabled nothing is sent and false is returned, so the widget
        // keeps its cached location.
        if (locationProvider != null) {
            LogManager.d(3, "GarvilorWidgetService", "Sending broadcast to fetch new current location fix");
            Intent intent = new Intent(this, LocationPoller.class);
            Intent pending = new Intent(this, LocationReceiver.class);
            pending.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // The poller is given the intent to deliver when a fix arrives, and the provider to
            // ask.
            intent.putExtra(LocationPoller.EXTRA_INTENT, pending);
            intent.putExtra(LocationPoller.EXTRA_PROVIDER, locationProvider);
            getApplicationContext().sendBroadcast(intent);
            locationFetchStarted = true;
        }
        return locationFetchStarted;
    }
}
