/*
 * Runs a medium home-screen weather widget whose companion object holds the shared widget manager,
 * component name and temperature unit, filled lazily by ensureInitialized. Each lifecycle path
 * (onUpdate, options-changed or scheduled-update broadcasts, the settings screen) initializes that
 * state first and then schedules per-widget periodic work running LoadMediumWidgetDataWorker. The
 * work's state is observed, and each time it is ENQUEUED the widget is redrawn from the weather
 * cached in WidgetPreferenceStore, not from the worker's output. Rendering builds fresh
 * RemoteViews, fills or blanks them and pushes them through the widget manager. Deleting a widget
 * clears its preferences and cancels its work.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets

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
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity
import au.com.garvilor.android.weatherzonefreeapp.R
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetMediumConfigurationActivity
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.DelayedWidgetWorker
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadMediumWidgetDataWorker
import au.com.garvilor.weatherzonewebservice.model.Location

import au.com.garvilor.weatherzonewebservice.model.LocalWeather

import i6.SettingsHelper
import widgetprefs.WidgetPreferenceStore

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import util.TemperatureFormatter
import util.TemperatureFormatter.TemperatureUnit
import o6.WeatherIconHelper
import o6.isNightTimeForSource

import org.joda.time.DateTime

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics
import au.com.garvilor.android.weatherzonefreeapp.analytics.AnalyticsEvent
import t6.WorkCanceller

import v6.DateFormatter

import w4.WidgetParams
import intents.PendingIntentFlags

import data.ValueHolder

class WeatherWidgetMedium : AppWidgetProvider() {

    companion object WidgetUpdater {

        private var preferenceSource: ValueHolder<String>? = null
        /**
         * Re-read on every render so formatting follows the current setting; null until
         * ensureInitialized or the first render runs.
         */
        private var temperatureUnit: TemperatureUnit? = null

        /**
         * Null until ensureInitialized runs; while it is null, scheduling returns without
         * enqueuing and pushes do nothing.
         */
        private var appWidgetManager: AppWidgetManager? = null
        /**
         * Used by scheduleAllWidgets to list every widget id belonging to this provider.
         */
        private var widgetComponent: ComponentName? = null

        /**
         * Records whether each widget's last render had weather; a missing key means it has not
         * rendered yet, which showNoData uses to pick its message.
         */
        private val loadedWidgets: MutableMap<Int, Boolean> = mutableMapOf()

        /** The work-info observer currently registered for each widget id. */
        private val workObservers: MutableMap<Int, Pair<LiveData<List<WorkInfo>>, Observer<List<WorkInfo>>>> = mutableMapOf()

        /** Called by the widget's settings screen after it saved: redraws it and renews its data work. */
        @JvmStatic
        fun updateWidget(context: Context, appWidgetId: Int) {
            // Must come first: scheduleWidgetWork returns null without scheduling while the widget
            // manager is unset.
            ensureInitialized(context)
            scheduleWidgetWork(appWidgetId, context)
        }

        /**
         * Forgets the widget's loaded state so a later empty render shows the loading message,
         * then reschedules every widget still present; with a null id only the rescheduling
         * happens.
         */
        @JvmStatic
        fun removeWidget(context: Context, widgetId: Int? = null) {
            widgetId?.let { loadedWidgets.remove(it) }
            ensureInitialized(context)
            scheduleAllWidgets(context)
        }

        private  fun createWeatherPendingIntent(
            location: Location,
            mAppWidgetId: Int, context: Context
        ): PendingIntent {
            val widgetLocation = location
            val startWeatherActivityIntent = Intent(context, LocalWeatherActivity::class.java)
            startWeatherActivityIntent.action = Intent.ACTION_VIEW
            if (WidgetPreferenceStore.useMyLocation(context, mAppWidgetId)) {
                LocalWeatherActivity.addMyLocationFlag(startWeatherActivityIntent)
            }
            startWeatherActivityIntent.putExtra("au.com.garvilor.android.v5.location", widgetLocation as android.os.Parcelable)
            startWeatherActivityIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The widget id as request code keeps each widget's PendingIntent separate, since
            // extras are ignored when matching them; FLAG_CANCEL_CURRENT replaces an older one so
            // the current location is carried. CLEAR_TOP with SINGLE_TOP reuses a running
            // LocalWeatherActivity on top of the task instead of stacking a new one.
            return PendingIntent.getActivity(
                context,
                mAppWidgetId,
                startWeatherActivityIntent,
                PendingIntentFlags.compatFlags(PendingIntent.FLAG_CANCEL_CURRENT)
            )
        }

        /**
         * Draws one widget from the given weather, or the empty state when it is null; exceptions
         * are printed and swallowed, leaving the widget as last pushed.
         */
        private fun renderWidget(
            context: Context,
            params: WidgetParams,
            localWeather: LocalWeather?
        ) {
            try {
                temperatureUnit = SettingsHelper.temperatureUnit(context)
                val mRemoteViews = RemoteViews(context.packageName, R.layout.widget_weather_medium)
                if (localWeather != null) {
                    updateWidgetViews(localWeather, mRemoteViews, params.appWidgetId, context)
                    applyBackground(mRemoteViews, params.appWidgetId, context)
                    pushWidgetUpdate(params.appWidgetId, mRemoteViews)
                } else {
                    Log.e("WeatherWidgetMedium", "processUI: onPostExecute() = localWeather is NULL")
                    showNoData(mRemoteViews, params.appWidgetId, context)
                }

                // Written after the branch, so showNoData still sees the previous state: the first
                // null render shows "Loading weather data...", later ones show the unavailable
                // message.
                loadedWidgets[params.appWidgetId] = localWeather != null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        private fun pushWidgetUpdate(mAppWidgetId: Int, mRemoteViews: RemoteViews) {
            try {
                "Refreshing widget for time / weather $mAppWidgetId"
                // Does nothing while the manager is null, as the safe call skips the update.
                appWidgetManager?.updateAppWidget(mAppWidgetId, mRemoteViews)
            } catch (e: Exception) {
                Log.e("WeatherWidgetMedium", "Unable to update widget " + e.fillInStackTrace())
            }

        }

        private fun applyBackground(
            mRemoteViews: RemoteViews,
            mAppWidgetId: Int,
            context: Context
        ) {
            // "black" sets the rounded background, "transparent" clears it with resource 0, and
            // any other value, null included, keeps the layout's own background. The no-data path
            // never calls this method.
            val backgroundColor = WidgetPreferenceStore.backgroundColor(context, mAppWidgetId)
            if ("black" == backgroundColor) {
                mRemoteViews.setInt(
                    R.id.widget_container_layout,
                    "setBackgroundResource",
                    R.drawable.shape_widget_background
                )
            } else if ("transparent" == backgroundColor) {
                mRemoteViews.setInt(R.id.widget_container_layout, "setBackgroundResource", 0)
            }
        }


        /**
         * Leaves the labels as the layout has them when current data or its temperature is null.
         */
        private fun setCurrentTemp(localWeather: LocalWeather, mRemoteViews: RemoteViews) {
            val currentData = localWeather.current
            if (currentData != null) {
                val currentTemperature = currentData.temperature
                currentTemperature?.let {
                    mRemoteViews.setTextViewText(R.id.now, "Now")
                    mRemoteViews.setTextViewText(
                        R.id.widget_now_temp,
                        TemperatureFormatter.formatTemperature(it.toDouble(), temperatureUnit) + "°"
                    )
                }
            }
        }

        private fun bindSettingsButton(
            context: Context,
            appWidgetId: Int,
            mRemoteViews: RemoteViews
        ) {
            // Opens the configuration screen for this widget id, with its parent stack built from
            // the manifest so Back leads to the parent instead of leaving the app.
            val intent = Intent(context, WeatherWidgetMediumConfigurationActivity::class.java)
            intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId
            )
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addParentStack(WeatherWidgetMediumConfigurationActivity::class.java)
            stackBuilder.addNextIntent(intent)
            val pendingIntent =
                stackBuilder.getPendingIntent(appWidgetId, PendingIntentFlags.compatFlags(PendingIntent.FLAG_CANCEL_CURRENT))

            mRemoteViews.setOnClickPendingIntent(R.id.widget_settings_icon, pendingIntent)
            mRemoteViews.setOnClickPendingIntent(R.id.widget_settings, pendingIntent)
        }

        /**
         * Empty state: every text is blanked and the icon hidden, but settings stay bound so the
         * user can still change the location. The weather panel gets no click target here.
         */
        private fun showNoData(mRemoteViews: RemoteViews, mAppWidgetId: Int, context: Context) {
            try {
                bindSettingsButton(context, mAppWidgetId, mRemoteViews)
                val viewsNoValues =
                        listOf(R.id.widget_location,
                        R.id.forecast,
                        R.id.today,
                        R.id.forecast_min,
                        R.id.forecast_max,
                        R.id.forecast_day,
                        R.id.forecast_min_next,
                        R.id.forecast_max_next,
                        R.id.forecast_day_after,
                        R.id.forecast_min_next_day_after,
                        R.id.forecast_max_next_day_after,
                        R.id.now,
                        R.id.widget_now_temp)
                viewsNoValues.forEach {it ->
                    mRemoteViews.setTextViewText(it, "")
                }
                mRemoteViews.setViewVisibility(R.id.widget_icon, View.INVISIBLE)
                // Example: a widget absent from loadedWidgets shows "Loading weather data...";
                // after any render, even a successful one, a null result shows the unavailable
                // message.
                mRemoteViews.setTextViewText(
                    R.id.widget_no_data_error_msg,
                    if (!loadedWidgets.containsKey(mAppWidgetId))
                        "Loading weather data..."
                    else
                        "Weather data is not available\nfor the selected location"
                )
                pushWidgetUpdate(mAppWidgetId, mRemoteViews)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        private fun setForecastTemps(localWeather: LocalWeather, mRemoteViews: RemoteViews) {
            // Without a location time zone no forecast views are written at all, because day
            // labels are formatted in the location's zone.
            val localTimeZone =
                localWeather.location?.timeZone?.let { TimeZone.getTimeZone(it) }
            localTimeZone?.let {timeZone ->
                val forecastData = localWeather.forecasts
                // Slots 0, 1 and 2 fill today, the next day and the day after; a shorter list
                // leaves the later slots unset. A null min or max still goes through
                // formatOptionalTemperature with "°" appended.
                forecastData.getOrNull(0)?.let {
                    mRemoteViews.setTextViewText(R.id.today, DateFormatter.formatDayLabel(DateTime(it.date), timeZone, false))
                    mRemoteViews.setTextViewText(
                        R.id.forecast_min,
                        TemperatureFormatter.formatOptionalTemperature(it.temperatures?.min?.toDouble(), temperatureUnit) + "°"
                    )
                    mRemoteViews.setTextViewText(
                        R.id.forecast_max,
                        TemperatureFormatter.formatOptionalTemperature(it.temperatures?.max?.toDouble(), temperatureUnit) + "°"
                    )
                }

                forecastData.getOrNull(1)?.let {
                    mRemoteViews.setTextViewText(R.id.forecast_day, DateFormatter.formatDayLabel(DateTime(it.date), timeZone, false))
                    mRemoteViews.setTextViewText(
                        R.id.forecast_min_next,
                        TemperatureFormatter.formatOptionalTemperature(it.temperatures?.min?.toDouble(), temperatureUnit) + "°"
                    )
                    mRemoteViews.setTextViewText(
                        R.id.forecast_max_next,
                        TemperatureFormatter.formatOptionalTemperature(it.temperatures?.max?.toDouble(), temperatureUnit) + "°"
                    )
                }

                forecastData.getOrNull(2)?.let {
                    mRemoteViews.setTextViewText(R.id.forecast_day_after, DateFormatter.formatDayLabel(DateTime(it.date), timeZone, false))
                    mRemoteViews.setTextViewText(
                        R.id.forecast_min_next_day_after,
                        TemperatureFormatter.formatOptionalTemperature(it.temperatures?.min?.toDouble(), temperatureUnit) + "°"
                    )
                    mRemoteViews.setTextViewText(
                        R.id.forecast_max_next_day_after,
                        TemperatureFormatter.formatOptionalTemperature(it.temperatures?.max?.toDouble(), temperatureUnit) + "°"
                    )
                }
            }
        }

        /**
         * Picks the night or day icon code using the location's current time against today's
         * sunrise and sunset; also binds the panel click, so that click exists only when this
         * method runs.
         */
        private fun setWeatherIcon(
            localWeather: LocalWeather,
            mRemoteViews: RemoteViews,
            mAppWidgetId: Int,
            context: Context
        ) {
            val currentData = localWeather.current
            val iconCode: Int?
            val sunrise =
                currentData?.sunMoon?.sunrise?.let { DateTime(it) }
            val sunset =
                currentData?.sunMoon?.sunset?.let { DateTime(it) }
            val currentTimeZone =
                localWeather.location?.timeZone?.let {
                    DateFormatter.currentDateTime(
                        TimeZone.getTimeZone(
                            it
                        )
                    )
                }
            iconCode = if (isNightTimeForSource(currentTimeZone, sunrise, sunset)) {
                currentData?.nightIconCode
            } else {
                currentData?.dayIconCode
            }
            // The icon becomes visible only when a code exists; otherwise its visibility is
            // whatever the layout sets.
            iconCode?.let {
                mRemoteViews.setViewVisibility(R.id.widget_icon, View.VISIBLE)
                WeatherIconHelper.setWidgetIcon(
                    context,
                    mRemoteViews,
                    R.id.widget_icon,
                    it
                )
            }
            bindWeatherPanelClick(localWeather, mRemoteViews, mAppWidgetId, context)
        }

        private fun bindWeatherPanelClick(
            localWeather: LocalWeather,
            mRemoteViews: RemoteViews,
            mAppWidgetId: Int,
            ctx: Context
        ) {
            // With no location the weather panel gets no click target.
            localWeather.location?.let { location1 ->
                mRemoteViews.setOnClickPendingIntent(
                    R.id.weather_panel,
                    createWeatherPendingIntent(
                        location1,
                        mAppWidgetId,
                        ctx
                    )
                )
            }
        }

        private fun setHeaderAndForecast(localWeather: LocalWeather, mRemoteViews: RemoteViews) {
            mRemoteViews.setTextViewText(R.id.widget_location, localWeather.location?.name)
            val currentData = localWeather.current
            val sunrise =
                currentData?.sunMoon?.sunrise?.let { DateTime(it) }
            val sunset =
                currentData?.sunMoon?.sunset?.let { DateTime(it) }
            val currentTimeZone =
                localWeather.location?.timeZone?.let {
                    DateFormatter.currentDateTime(
                        TimeZone.getTimeZone(
                            it
                        )
                    )
                }
            // Same day/night test as setWeatherIcon, so the description shown matches the icon
            // chosen.
            val headerText: String? = if (isNightTimeForSource(currentTimeZone, sunrise, sunset)) {
                currentData?.nightDescription
            } else {
                currentData?.dayDescription
            }
            mRemoteViews.setTextViewText(R.id.forecast, headerText)
        }

        /**
         * Returns null without scheduling when the widget manager is unset, otherwise the
         * WorkManager used.
         */
        private fun scheduleWidgetWork(widgetId: Int, context: Context): WorkManager? {
            val appWidgetManager = appWidgetManager ?: return null
            val workManager = WorkManager.getInstance(context)
            // Interval in minutes from this widget's preferences; WorkManager raises periodic
            // intervals below its 15-minute minimum to that minimum.
            val interval = WidgetPreferenceStore.updateInterval(context, widgetId)
            val workerClassName = LoadMediumWidgetDataWorker::class.qualifiedName
            "runWidgetDataFetchingPeriodically: widgetId = $widgetId | interval = $interval | $workerClassName"
            // Unique work name per widget, e.g. id 42 gives the worker's qualified name followed
            // by ":widget-id-42"; onDeleted cancels by widget id through WorkCanceller.
            val workerTag = "${LoadMediumWidgetDataWorker::class.qualifiedName}:widget-id-$widgetId"
            val inputData = Data.Builder().also {
                it.putInt("app-widget-id", widgetId)
            }.build()
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                LoadMediumWidgetDataWorker::class.java, interval, TimeUnit.MINUTES
            ).setInputData(inputData).addTag(workerTag).build()
            // REPLACE cancels any existing work under this name and restarts its period, so every
            // reschedule restarts the countdown.
            workManager.enqueueUniquePeriodicWork(
                workerTag,
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest
            )
            val liveDataWorkerInfo = workManager.getWorkInfosForUniqueWorkLiveData(workerTag)
            // observeForever is never removed by a lifecycle, so the previous observer for this
            // widget is dropped first; otherwise each reschedule would add another redraw.
            workObservers.remove(widgetId)?.let { (data, obs) -> data.removeObserver(obs) }
            // Redraws the widget from cached data whenever its work is back in the ENQUEUED state
            val observer = Observer<List<WorkInfo>> { list ->
                "getWorkInfosForUniqueWorkLiveData: observeForever: workerTag = $workerTag"
                if (list.isNotEmpty()) {
                    // Each ENQUEUED entry for this unique name, including the first enqueue and
                    // the return after every run, triggers one redraw.
                    list.filter { it.state == WorkInfo.State.ENQUEUED }.forEach {
                        "getWorkInfosForUniqueWorkLiveData: observeForever: ${it.state} | work-info-tag = ${it.tags}"
                        renderWidget(
                            context = context,
                            params = WidgetParams(appWidgetManager, widgetId, context),
                            WidgetPreferenceStore.cachedWeather(context, widgetId)
                        )
                    }
                }
            }
            liveDataWorkerInfo.observeForever(observer)
            workObservers[widgetId] = liveDataWorkerInfo to observer
            return workManager
        }

        /**
         * Needs both the manager and the component set by ensureInitialized; with no widget ids
         * nothing is scheduled.
         */
        private fun scheduleAllWidgets(context: Context) {
            appWidgetManager?.let {
                val widgetIds = it.getAppWidgetIds(widgetComponent)
                widgetIds?.forEach {widgetId ->
                    scheduleWidgetWork(widgetId = widgetId, context)
                }
            }
        }

        /**
         * Each field is filled only while null, so later calls never refresh it. The temperature
         * unit is also re-read on every render.
         */
        fun ensureInitialized(context: Context) {
            if (preferenceSource == null) {
                preferenceSource = UrlHelper.urlHolder()
            }
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context)
            }

            if (widgetComponent == null) {
                widgetComponent = ComponentName(context, WeatherWidgetMedium::class.java)
            }

            if (temperatureUnit == null) {
                temperatureUnit = SettingsHelper.temperatureUnit(context)
            }
        }

        /**
         * Public entry that fills data views; any exception stops the remaining steps, settings
         * binding included, and renderWidget still pushes the partly filled views.
         */
        fun updateWidgetViews(localWeather: LocalWeather, remoteViews: RemoteViews, mAppWidgetId: Int, context: Context) {
            try {
                // Clears the empty-state message so it does not show over the weather data.
                remoteViews.setTextViewText(R.id.widget_no_data_error_msg, "")
                setHeaderAndForecast(localWeather, remoteViews)
                setCurrentTemp(localWeather, remoteViews)
                setForecastTemps(localWeather, remoteViews)
                setWeatherIcon(localWeather, remoteViews, mAppWidgetId, context)
                bindSettingsButton(context, mAppWidgetId, remoteViews)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        "onDeleted($appWidgetIds)"
        // Per deleted widget, its stored preferences and its scheduled work are removed.
        appWidgetIds.forEach { appWidgetId ->
            WidgetPreferenceStore.clearWidgetPreferences(context, appWidgetId)
            WorkManager.getInstance(context).also {
                WorkCanceller.cancelWidgetWork(it, appWidgetId)
            }
        }

        // Reported as off on every deletion, even when other medium widgets remain.
        Analytics.getInstance(context).setProperty(AnalyticsEvent.MEDIUM_WIDGET, "off")
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val workInstance = WorkManager.getInstance(context)
        val workerTag =
            "appWidgetWorkerKeepEnabled"
        // KEEP leaves an already-enqueued request in place when the provider is enabled again; the
        // request waits 3650 days and also needs a network connection.
        workInstance.enqueueUniqueWork(
            workerTag,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(
                DelayedWidgetWorker::class.java
            ).setInitialDelay(
                3650,
                TimeUnit.DAYS
            ).setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            ).build()
        )
        Analytics.getInstance(context).setProperty(AnalyticsEvent.MEDIUM_WIDGET, "on")
    }

    override fun onReceive(context: Context, intent: Intent) {
        // AppWidgetProvider.onReceive already dispatches to onUpdate and onDeleted, so the update
        // action is left to onUpdate. The delete action also runs onDeleted before the branch below.
        super.onReceive(context, intent)
        // Bundle.getInt yields 0 when the key is absent, so this is null only when the intent has
        // no extras at all.
        val extra = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
        val intentAction = intent.action
        "Intent received medium $intentAction"
        "onReceive($intent)"

        "onReceive(): extra = $extra"

        when (intentAction) {
            AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                // A delete broadcast without extras is ignored here.
                extra ?: return
                onDeleted(context, intArrayOf(extra))
            }

            // Options changes and the app's scheduled-update action both reschedule every widget,
            // not just the one named in the intent.
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED,
            "au.com.garvilor.android.weatherzonefreeapp.WeatherWidgetMedium.SCHEDULED_UPDATE" -> {
                WidgetUpdater.ensureInitialized(context)
                WidgetUpdater.scheduleAllWidgets(context)
            }
        }
    }

    /**
     * The given ids and manager are ignored; every widget of this provider is rescheduled using
     * the shared manager.
     */
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // A null context returns before any initialization or scheduling.
        context ?: return
        WidgetUpdater.ensureInitialized(context)
        WidgetUpdater.scheduleAllWidgets(context)
    }

}
