/*
 * Drives the small weather home-screen widget: widget broadcasts and settings changes schedule
 * background data loading, and the stored results are drawn into RemoteViews. Update, resize and
 * the custom scheduled-update broadcast call initDefaults and then updateAllWidgets, which
 * enqueues one unique periodic LoadSmallWidgetDataWorker job per widget id. Each job's WorkInfo
 * LiveData is observed forever, and every ENQUEUED state redraws that widget from
 * WidgetPreferenceStore data through processUI. The companion object holds the cached
 * AppWidgetManager, the ComponentName, the temperature unit, per-widget data flags and the active
 * observers. initDefaults must run first, because scheduling and refreshing silently do nothing
 * while appWidgetManager is null.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager

import alarms.WidgetUtils

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics
import analytics.AnalyticsProperty

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity
import au.com.garvilor.android.weatherzonefreeapp.R
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetSmallConfigurationActivity
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.DelayedWidgetWorker
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadSmallWidgetDataWorker
import au.com.garvilor.weatherzonewebservice.model.Location

import dates.DateTimeUtils

import intents.PendingIntentFlags

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

import scheduling.WidgetWorkScheduler

import util.TemperatureFormatter
import util.TimeFormatter
import util.WeatherIconLoader

import widgetdata.WidgetsDataHolder

import widgetparams.ParamsHolder

import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences
import widgetprefs.WidgetPreferenceStore

/**
 * Implementation of App Widget functionality.
 * App Widget Configuration implemented in [WeatherWidgetSmallConfigurationActivity]
 */
class WeatherWidgetSmall : AppWidgetProvider() {

    /**
     * super.onReceive still dispatches the standard widget actions to onUpdate, onDeleted and
     * onEnabled; the when block below adds handling for extra actions.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // getInt returns 0 when the key is absent, so extra is null only when the intent carries
        // no extras at all.
        val extra = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)

        Log.i(TAG, "onReceive: mWidgetID = $widgetId")
        Log.i(TAG, "Intent received small ${intent.action}")
        Log.i(TAG, "onReceive(): extra = $extra")
        intent.action?.let {
            when (it) {
                (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED), ("au.com.garvilor.android.weatherzonefreeapp.WeatherWidgetSmall.SCHEDULED_UPDATE") -> {
                    // Resizes and the custom scheduled action both reschedule every widget's work,
                    // and the redraw then comes from the WorkInfo observer, not from here.
                    initDefaults(context)
                    updateAllWidgets(context)
                }
                (AppWidgetManager.ACTION_APPWIDGET_DELETED) -> {
                    // Without any extras there is no widget id to delete, so onReceive stops here.
                    extra ?: return
                    onDeleted(context, intArrayOf(extra))
                }
                else -> {
                }
            }
        }
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        /**
         * [updateAllWidgets] calls [scheduleWidgetWork] for every AppWidget of this provider.
         */
        context?.let {
            // initDefaults must come first; updateAllWidgets reads appWidgetManager and
            // componentName and does nothing while they are null.
            initDefaults(context)
            updateAllWidgets(context)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)

        Log.d(TAG, "onDeleted(${appWidgetIds.toList()})")
        // Delete the Widget ID stored in preferences and its scheduled work.
        appWidgetIds.forEach {
            // Each id loses both its stored preferences and its periodic work, so a deleted widget
            // is no longer loaded or drawn.
            WidgetPreferenceStore.removeWidgetId(context, it)

            val workerManager = WorkManager.getInstance(context)
            WidgetWorkScheduler.cancelWidgetWork(workerManager, it)
        }
        // The property is set to "off" on every deletion, whatever number of small widgets remain.
        Analytics.getInstance(context).setProperty(AnalyticsProperty.SMALL_WIDGET, "off")
    }

    /**
     * Runs when the first instance of this provider is placed.
     */
    override fun onEnabled(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // With a 3650-day initial delay, roughly ten years, this request stays pending instead of
        // running, and it needs a connected network when it eventually does run.
        val  request = OneTimeWorkRequest.Builder(DelayedWidgetWorker::class.java)
            .setInitialDelay(3650, TimeUnit.DAYS)
            .setConstraints(constraints)
            .build()

        // KEEP makes later onEnabled calls leave an already pending request under this unique name
        // untouched.
        WorkManager.getInstance(context).enqueueUniqueWork("appWidgetWorkerKeepEnabled", ExistingWorkPolicy.KEEP, request)
        Analytics.getInstance(context).setProperty(AnalyticsProperty.SMALL_WIDGET, "on")
    }

    /**
     * The companion's state lives for the whole process and is shared by every provider instance
     * and every widget id.
     */
    companion object  WidgetUpdater {
        private const val TAG = "WeatherWidgetSmall"
        private var widgetId = -1;
        /**
         * Maps a widget id to whether its last draw had data; showNoData reads a missing key as
         * still loading and a false value as no data.
         */
        val widgetStates = mutableMapOf<Int, Boolean>()
        /**
         * Keyed by the unique work name, so a reschedule can detach the previous observeForever
         * observer before adding a new one; otherwise observers would pile up and each would
         * redraw the widget.
         */
        private val workObservers = mutableMapOf<String, Pair<LiveData<List<WorkInfo>>, Observer<List<WorkInfo>>>>()
        var appWidgetManager: AppWidgetManager? = null
        var componentName: ComponentName? = null
        /**
         * initDefaults fills these only while they are null; the temperature unit is also re-read
         * on every draw.
         */
        var temperatureUnit: TemperatureFormatter.TemperatureUnit? = null

        /**
         *  Fills the widget views from [widgetData], or shows the no-data state when it is missing,
         *  and records whether data was available for the widget.
         */
        private fun processUI(context: Context, params: ParamsHolder, widgetData: WidgetsDataHolder?) {
            try {
                temperatureUnit = UserPreferences.getTemperatureUnit(context)
                // A fresh RemoteViews starts from the layout, so any view not set below shows
                // whatever the layout defines.
                val remoteViews = RemoteViews(context.packageName, R.layout.widget_weather_small)

                widgetData?.let {
                    updateWidget(
                        widgetData = it,
                        remoteViews = remoteViews,
                        mAppWidgetId = params.appWidgetId,
                        context = context
                    )
                    applyBackground(remoteViews, params.appWidgetId, context)
                    // The views are pushed only after every setter, including the background, has
                    // run.
                    refreshWidget(params.appWidgetId, remoteViews)
                } ?: run {
                    Log.e(TAG, "processUI: onPostExecute() = localWeather is NULL")
                    showNoData(remoteViews, params.appWidgetId, context)
                }

                // Example: on the first draw with null data, showNoData runs while the key is
                // missing and shows "Loading weather data..."; this line then stores false, so the
                // next null draw shows the not-available message.
                widgetStates[params.appWidgetId] = widgetData?.let { true } ?: false
            } catch (e: Exception) {
                // A failure leaves the widget showing whatever was last pushed to it.
                e.printStackTrace()
            }
        }

        @SuppressLint("SetTextI18n")
        private fun showNowTemperature(widgetData: WidgetsDataHolder, remoteViews: RemoteViews) {
            // If conditions or temperature is missing, neither the label nor the value is written.
            widgetData.conditions?.temperature?.let { temp ->
                remoteViews.setTextViewText(R.id.now, "Now")
                // The text is what formatTemperature returns for the current unit, followed by a
                // degree sign.
                remoteViews.setTextViewText(
                    R.id.widget_now_temp,
                    "${TemperatureFormatter.formatTemperature(temp.toDouble(), temperatureUnit)}\u00B0"
                )
            }
        }


        /**
         * Clicking the settings views launches [WeatherWidgetSmallConfigurationActivity], which
         * allows for configuration of the widget
         */
        private fun setSettingsClick(context: Context, appWidgetId: Int, remoteViews: RemoteViews) {
            val settingsIntent = Intent(context, WeatherWidgetSmallConfigurationActivity::class.java)
            // The extra tells the settings activity which widget instance to configure.
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

            val settingsPendingIntent = TaskStackBuilder.create(context).run {
                // The back stack comes from the parent declared for the settings activity, so Back
                // leads there rather than to the home screen.
                addParentStack(WeatherWidgetSmallConfigurationActivity::class.java)
                addNextIntent(settingsIntent)
                // The widget id as request code keeps one PendingIntent per widget, and
                // FLAG_CANCEL_CURRENT replaces an earlier one so its extras are current.
                getPendingIntent(appWidgetId, PendingIntentFlags.compatFlags(PendingIntent.FLAG_CANCEL_CURRENT))
            }

            // The icon and the label both open settings.
            remoteViews.setOnClickPendingIntent(R.id.widget_settings_icon, settingsPendingIntent)
            remoteViews.setOnClickPendingIntent(R.id.widget_settings, settingsPendingIntent)
        }

        /**
         * Hide the temperature, forecasts and the description and
         * also show the error msg. Add the click event to the settings view
         */
        private fun showNoData(remoteViews: RemoteViews, mAppWidgetId: Int, context: Context) {
            try {
                // The settings click is set even without data, so the user can still reconfigure
                // the widget.
                setSettingsClick(context, mAppWidgetId, remoteViews)

                // Every data text is blanked so that no values from an earlier draw remain.
                listOf(
                    R.id.widget_location,
                    R.id.forecast,
                    R.id.forecast_min,
                    R.id.forecast_max,
                    R.id.forecast_day,
                    R.id.forecast_min_next,
                    R.id.forecast_max_next,
                    R.id.now,
                    R.id.widget_now_temp
                ).forEach { id ->
                    remoteViews.setTextViewText(id, "")
                }

                // INVISIBLE keeps the icon's space in the layout; showWeatherIcon makes it visible
                // again.
                remoteViews.setViewVisibility(R.id.widget_icon, View.INVISIBLE)

                val status = if (!widgetStates.containsKey(mAppWidgetId)) {
                    "Loading weather data..."
                } else {
                    "Weather data is not available for the selected location"
                }

                remoteViews.setTextViewText(R.id.widget_no_data_error_msg, status)

                // This pushes the no-data views immediately; processUI does not push them again.
                refreshWidget(widgetId = mAppWidgetId, remoteViews = remoteViews)
            } catch(ex: Exception) {
                ex.printStackTrace()
            }
        }

        private fun refreshWidget(widgetId: Int, remoteViews: RemoteViews) {
            try {

                Log.d(TAG, "Refreshing widget for time / weather $widgetId")
                // Nothing is drawn while appWidgetManager is null, that is, before initDefaults
                // has run.
                appWidgetManager?.updateAppWidget(widgetId, remoteViews)
            } catch (e: Exception) {
                Log.e(TAG, "Unable to refresh widget ${e.fillInStackTrace()}")
            }
        }

        /**
         * Shows today's min and max temperatures and, when a next forecast exists,
         * its day name and min and max temperatures.
         */
        @SuppressLint("SetTextI18n")
        private fun showForecastTemperatures(widgetData: WidgetsDataHolder, remoteViews: RemoteViews) {
            // All of this is skipped when the forecast list is empty or its first entry has no
            // dailyTemperatures.
            widgetData.forecasts.firstOrNull()?.let { firstForecast ->
                firstForecast.dailyTemperatures?.let { firstForecastDailyTemp ->
                    remoteViews.setTextViewText(
                        R.id.forecast_min,
                        "${TemperatureFormatter.formatOptionalTemperature(
                            firstForecastDailyTemp.min?.toDouble(),
                            temperatureUnit
                        )}\u00B0"
                    )
                    remoteViews.setTextViewText(
                        R.id.forecast_max,
                        "${TemperatureFormatter.formatOptionalTemperature(
                            firstForecastDailyTemp.max?.toDouble(),
                            temperatureUnit
                        )}\u00B0"
                    )

                    // The second entry is read only inside the first entry's block; with a
                    // one-entry list the next-day views are left unwritten.
                    widgetData.forecasts.getOrNull(1)?.dailyTemperatures?.let { nextForecast ->
                        remoteViews.setTextViewText(R.id.forecast_day, DateTimeUtils.formatDayName(DateTime(nextForecast.date)));

                        remoteViews.setTextViewText(
                            R.id.forecast_min_next,
                            "${TemperatureFormatter.formatOptionalTemperature(
                                nextForecast.min?.toDouble(),
                                temperatureUnit
                            )}\u00B0"
                        )
                        remoteViews.setTextViewText(
                            R.id.forecast_max_next,
                            "${TemperatureFormatter.formatOptionalTemperature(
                                nextForecast.max?.toDouble(),
                                temperatureUnit
                            )}\u00B0"
                        )
                    }

                }
            }
        }

        @SuppressLint("SetTextI18n")
        private fun showWeatherIcon(
            widgetData: WidgetsDataHolder,
            remoteViews: RemoteViews,
            mAppWidgetId: Int,
            context: Context,
        ) {
            // Sunrise and sunset become null when the conditions or the sun data are missing.
            val sunrise: DateTime? = widgetData.conditions?.sunMoonData?.sunrise?.let { DateTime(it) }
            val sunset: DateTime? = widgetData.conditions?.sunMoonData?.sunset?.let { DateTime(it) }
            // Despite its name, this holds the current time in the location's time zone, not a
            // zone.
            val timezone: DateTime? = widgetData.location?.timeZone?.let { DateTimeUtils.currentDateTime(TimeZone.getTimeZone(it)) }

            // The night icon code is chosen when isNight is true, otherwise the day icon code.
            val image  = if (TimeFormatter.isNight(timezone, sunrise, sunset)) {
                widgetData.conditions?.nightIconCode
            } else{
                widgetData.conditions?.dayIconCode
            }
            // Without an icon code the icon stays as set before and the weather-panel click is not
            // attached either, because it is only set here.
            image?.let { imageCode ->
                remoteViews.setViewVisibility(R.id.widget_icon, View.VISIBLE)
                WeatherIconLoader.setWeatherIcon(context, remoteViews, R.id.widget_icon, imageCode)
                setWeatherPanelClick(widgetData, remoteViews, mAppWidgetId, context)
            }
        }

        private fun setWeatherPanelClick(
            widgetData: WidgetsDataHolder,
            remoteViews: RemoteViews,
            mAppWidgetId: Int,
            context: Context,
        ) {
            // Without a location no click target is set on the panel.
            widgetData.location?.let { location ->
                // Clicking the weather panel opens [LocalWeatherActivity] through a pending intent
                remoteViews.setOnClickPendingIntent(
                    R.id.weather_panel,
                    buildPendingIntent(location, mAppWidgetId, context)
                )
            }
        }

        private fun showLocationAndForecast(widgetData: WidgetsDataHolder, remoteViews: RemoteViews) {
            // The location name is written first, even when conditions are missing.
            remoteViews.setTextViewText(R.id.widget_location, widgetData.location?.name)

            val sunrise: DateTime? = widgetData.conditions?.sunMoonData?.sunrise?.let { DateTime(it) }
            val sunset: DateTime? = widgetData.conditions?.sunMoonData?.sunset?.let { DateTime(it) }
            val timezone: DateTime? = widgetData.location?.timeZone?.let { DateTimeUtils.currentDateTime(TimeZone.getTimeZone(it)) }

            // Same day/night choice as showWeatherIcon, applied to the text description.
            val forecast = if (TimeFormatter.isNight(timezone, sunrise, sunset)) {
                widgetData.conditions?.nightDescription
            } else{
                widgetData.conditions?.dayDescription
            }

            // The description is written only when conditions exist; forecast can still be null if
            // the chosen description is.
            widgetData.conditions?.let {
                remoteViews.setTextViewText(R.id.forecast, forecast)
            }
        }

        private fun buildPendingIntent(
            location: Location,
            mAppWidgetId: Int,
            context: Context,
        ): PendingIntent {
            val garviLorActivityIntent = Intent(context, LocalWeatherActivity::class.java)
            garviLorActivityIntent.action = Intent.ACTION_VIEW
            // The widget flag is added only when this widget's preference enables it.
            if (WidgetPreferenceStore.isWidgetFlagEnabled(context, mAppWidgetId)) {
                LocalWeatherActivity.addWidgetFlag(garviLorActivityIntent)
            }

            // The cast to Parcelable throws when Location is not parcelable; updateWidget catches
            // that.
            garviLorActivityIntent.putExtra("au.com.garvilor.android.v5.location", location as android.os.Parcelable)
            // SINGLE_TOP with CLEAR_TOP reuses an existing LocalWeatherActivity and removes the
            // activities above it instead of stacking a new copy.
            garviLorActivityIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The widget id as request code keeps each widget's launch intent separate, and
            // FLAG_CANCEL_CURRENT refreshes its location extra.
            return PendingIntent.getActivity(
                context, mAppWidgetId, garviLorActivityIntent,
                PendingIntentFlags.compatFlags(PendingIntent.FLAG_CANCEL_CURRENT)
            )
        }

        /**
         * Applies the background colour chosen for this AppWidget instance to the remoteViews
         * before [refreshWidget] is called
         */
        private fun applyBackground(
            remoteViews: RemoteViews,
            widgetId: Int,
            context: Context,
        ) {
            val bgColor = WidgetPreferenceStore.getBackgroundColor(context, widgetId)

            if ("black" == bgColor) {
                // Image alpha 50 out of 255 draws the background at about 20% opacity.
                remoteViews.setInt(R.id.iv_widget_bg, "setBackgroundResource", R.drawable.shape_widget_background)
                remoteViews.setInt(R.id.iv_widget_bg, "setImageAlpha", 50)
            } else if ("transparent" == bgColor) {
                // A resource id of 0 removes the container background; any other stored value
                // leaves the layout's default.
                remoteViews.setInt(R.id.weather_container_layout, "setBackgroundResource", 0)
            }
        }

        fun updateWidget(
            widgetData: WidgetsDataHolder,
            remoteViews: RemoteViews,
            mAppWidgetId: Int,
            context: Context
        ) {
            try {
                // Clears an earlier no-data message so it does not overlap the data.
                remoteViews.setTextViewText(R.id.widget_no_data_error_msg, "")

                showLocationAndForecast(
                    widgetData = widgetData,
                    remoteViews = remoteViews,
                )

                showNowTemperature(
                    widgetData = widgetData,
                    remoteViews = remoteViews,
                )

                showForecastTemperatures(
                    widgetData = widgetData,
                    remoteViews = remoteViews,
                )

                showWeatherIcon(
                    widgetData = widgetData,
                    remoteViews = remoteViews,
                    mAppWidgetId = mAppWidgetId,
                    context = context,
                )

                // The settings click is set last, after every data view.
                setSettingsClick(context, mAppWidgetId, remoteViews)
            } catch (e: Exception) {
                // An exception here stops the later steps, but processUI still applies the
                // background and pushes the partly filled views.
                e.printStackTrace()
            }
        }

        /** Called by the widget's settings screen after it saved: redraws it and renews its data work. */
        @JvmStatic
        fun updateWidget(context: Context, appWidgetId: Int) {
            initDefaults(context)
            // The widget is not drawn here: REPLACE re-enqueues its periodic work, and the
            // ENQUEUED state that results makes the observer draw from stored data.
            scheduleWidgetWork(appWidgetId, context)
        }

        @JvmStatic
        fun clearWidget(context: Context, widgetId: Int? = null) {
            widgetId?.let {
                // Removing the flag makes the next no-data draw show the loading message again.
                widgetStates.remove(it)
            }
            initDefaults(context)
            // Every widget of this provider is rescheduled, not only the cleared one.
            updateAllWidgets(context)
        }

        fun initDefaults(context: Context) {
            // Each cached value is created once per process and reused afterwards.
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context)
            }

            if (componentName == null) {
                componentName = ComponentName(context, WeatherWidgetSmall::class.java)
            }

            if (temperatureUnit == null) {
                temperatureUnit = UserPreferences.getTemperatureUnit(context)
            }
        }

        fun updateAllWidgets(context: Context) {
            // The recurring WidgetUtils alarm is cancelled before scheduling switches to
            // WorkManager jobs.
            WidgetUtils.cancelRecurringAlarm(context, 12)

            val appWidgetIds = appWidgetManager?.getAppWidgetIds(componentName)
            // If appWidgetManager is still null, no ids are read and nothing is scheduled.
            appWidgetIds?.forEach { appWidgetId ->
                // schedule the periodic data loading for each widget
                scheduleWidgetWork(appWidgetId, context)
            }
        }

        private fun scheduleWidgetWork(
            widgetId: Int,
            context: Context
        ) {
            appWidgetManager?.let { awm ->
                val workManager = WorkManager.getInstance(context)

                // schedule runs of LoadSmallWidgetDataWorker worker periodically
                val interval = WidgetPreferenceStore.getUpdateInterval(context, widgetId)
                val workerClassName = LoadSmallWidgetDataWorker::class.simpleName
                Log.i(TAG, "runWidgetDataFetchingPeriodically: widgetId = $widgetId | interval = $interval | $workerClassName")

                // Example: widget 7 gives "LoadSmallWidgetDataWorker:widget-id-7", used both as
                // the tag and as the unique work name.
                val workRequestTag = "${LoadSmallWidgetDataWorker::class.simpleName}:widget-id-$widgetId"

                val workRequest = PeriodicWorkRequest.Builder(
                    LoadSmallWidgetDataWorker::class.java,
                    interval.toLong(),
                    TimeUnit.MINUTES
                )
                    .setInputData(
                        Data.Builder()
                            .putInt("app-widget-id", widgetId)
                            .build()
                    )
                    .addTag(workRequestTag)
                    .build()

                // REPLACE cancels the existing job under this name and enqueues the new one, so a
                // changed interval applies and the schedule restarts.
                workManager.enqueueUniquePeriodicWork(
                    workRequestTag,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    workRequest
                )

                val workInfosLiveData = workManager.getWorkInfosForUniqueWorkLiveData(workRequestTag)
                // Detaches the observer from the previous scheduling of this widget so only one
                // observer redraws it.
                workObservers.remove(workRequestTag)?.let { (oldLiveData, oldObserver) ->
                    oldLiveData.removeObserver(oldObserver)
                }
                // LiveData calls this on the main thread whenever the WorkInfo list for this
                // unique name changes.
                val observer = Observer<List<WorkInfo>> { listWorkInfo: List<WorkInfo> ->
                        Log.d(TAG, "getWorkInfosForUniqueWorkLiveData: observeForever: workerTag = $workRequestTag")
                        if (listWorkInfo.isNotEmpty()) {
                            listWorkInfo
                                .filter { workInfo -> workInfo.state == WorkInfo.State.ENQUEUED }
                                .forEach { workInfo: WorkInfo ->
                                    val state = workInfo.state
                                    val tags = workInfo.tags
                                    Log.d(TAG, "getWorkInfosForUniqueWorkLiveData: observeForever: $state | work-info-tag = $tags")
                                    // The widget is drawn from the data stored for it, not from
                                    // the worker's output.
                                    processUI(context = context, params = ParamsHolder(awm, widgetId, context), widgetData = WidgetPreferenceStore.loadWidgetData(context, widgetId))
                                }
                        }
                    }
                // observeForever has no lifecycle owner, so the observer stays attached until a
                // later reschedule removes it.
                workInfosLiveData.observeForever(observer)
                workObservers[workRequestTag] = workInfosLiveData to observer
            }
        }
    }
}
