/*
 * Keeps every placed instance of this home-screen weather widget fed and drawn: system broadcasts
 * trigger a refresh that schedules a per-widget periodic background fetch and redraws each widget
 * from stored data whenever that work settles back to enqueued. Shared state lives in the
 * companion object for the whole process: the cached manager and component name, a map of widgets
 * already drawn, and the set of work names already observed. initDependencies must run before
 * updateWidgets, because updateWidgets reads the cached manager and component and quietly does
 * nothing while they are null. Deleting a widget clears its stored preferences and cancels its
 * work.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets

import analytics.Analytics
import analytics.AnalyticsEvent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import au.com.garvilor.android.weatherzonefreeapp.R
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper
import au.com.garvilor.android.weatherzonefreeapp.worker.DelayedWidgetWorker
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadLargeWidgetDataWorker
import valueholder.ValueHolder
import widgetdata.WidgetData
import widgetparams.WidgetParams
import widgetrender.WidgetRenderer
import widgetstore.WidgetPreferenceStore
import widgetupdate.WidgetUpdateHelper
import widgetwork.WidgetWorkHelper
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Holds no instance state, because the system creates a fresh receiver per broadcast, so
 * everything that must persist between broadcasts sits in the companion object.
 */
class GarvilorWidgetProviderLarge : AppWidgetProvider() {

    companion object {

        private val TAG = "WxWidgetProviderLarge"
        /**
         * Custom action that onReceive treats like an options change, which triggers a full
         * refresh of all widgets.
         */
        private val ACTION_SCHEDULED_UPDATE: String = "au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.GarvilorWidgetProviderLarge.SCHEDULED_UPDATE"
        private val DEGREE_SYMBOL = Character.toString('\u00B0')

        /**
         * Filled once by initDependencies and stays null until then.
         */
        private var dataSource: ValueHolder<String>? = null
        /**
         * Maps widget id to whether its last render had data. Only the key's presence decides the
         * spinner. On a first render of id 7 with null data, setLoading(true) runs and false is
         * stored. A second null render finds the key and calls setLoading(false).
         */
        private val loadedWidgets = LinkedHashMap<Int, Boolean>()
        /**
         * Because Set.add returns false for a name already present, repeated updateWidgets calls
         * never stack a second observer on the same work.
         */
        private val observedWorkTags = mutableSetOf<String>()
        /**
         * Cached by initDependencies and shared by every call; updateWidgets skips all widgets
         * while it is null.
         */
        private var appWidgetManager: AppWidgetManager? = null
        private var componentName: ComponentName? = null

        /**
         * Builds the RemoteViews through WidgetRenderer and pushes them. Any exception is printed
         * and swallowed, so a failing widget does not break the observer that called this.
         */
        private fun renderWidgetData(context: Context, widgetParams: WidgetParams, widget: WidgetData?) {

            val widgetId = widgetParams.widgetId
            try {
                appWidgetManager?.let {

                    val builder =
                        WidgetRenderer(context, widgetId, it)

                    if (widget != null) {
                        builder.setData(widget)
                        // and update the app widget
                        it.updateAppWidget(widgetId, builder.build())
                        // Tells the list's remote adapter to refetch its rows; updateAppWidget
                        // alone does not reload collection contents.
                        it.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_forecasts_list)
                    } else {
                        // start loading progress bar if no data
                        builder.setLoading(!loadedWidgets.containsKey(widgetId))
                        // and update the app widget
                        it.updateAppWidget(widgetId, builder.build())
                    }
                }

                // Runs even when appWidgetManager is null, so an id can be marked as seen without
                // ever being drawn.
                loadedWidgets[widgetId] = widget != null

            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        /**
         * Lets Java callers invoke this as a static method on the class.
         */
        @JvmStatic
        fun notifyWidgetRemoved(context: Context, widgetId: Int?) {
            handleWidgetRemoved(context, widgetId)
        }

        /**
         * With a null id nothing is dropped from loadedWidgets, but every remaining widget is
         * still refreshed. Dropping an id means a later data-less render of it shows the spinner
         * again.
         */
        fun handleWidgetRemoved(context: Context, widgetId: Int? = null) {

            Log.d(TAG, "handleWidgetRemoved()")

            widgetId?.also {
                loadedWidgets.remove(it)
            }

            initDependencies(context)

            // make sure App Widget gets updated
            updateWidgets(context)
        }

        //////////////////// App Widgets updating ////////////////////

        fun initDependencies(context: Context) {

            // Each field is set only while null, so repeat calls cost nothing and the first
            // context passed in is the one kept.
            if (dataSource == null) {
                dataSource = UrlHelper.get()
            }

            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context)
            }

            if (componentName == null) {
                componentName =
                    ComponentName(context, GarvilorWidgetProviderLarge::class.java)
            }
        }

        fun updateWidgets(context: Context) {

            Log.d(TAG, "updateWidgets()")

            WidgetUpdateHelper.start(context, 14)

            // Returns null when initDependencies has not run yet; the safe calls then skip the
            // whole loop.
            val appWidgets = appWidgetManager?.getAppWidgetIds(componentName)

            Log.d(TAG, "updateWidgets: appWidgets.size = ${appWidgets?.size}")

            appWidgets?.forEach { widgetId ->

                Log.d(TAG, "updating widget: $widgetId")

                // Each update pass adds one to the stored per-widget counter, for example 3
                // becomes 4.
                val widgetCounter = WidgetPreferenceStore.getWidgetCounter(widgetId, context)

                WidgetPreferenceStore.setWidgetCounter(context, widgetId, widgetCounter + 1)

                appWidgetManager?.also { appWidgetManager ->

                    val workManager = WorkManager.getInstance(context)
                    // Interval is in minutes; WorkManager raises periodic intervals below its
                    // 15-minute minimum to that minimum.
                    val interval = WidgetPreferenceStore.getUpdateInterval(context, widgetId)
                    Log.d(
                        TAG,
                        "runWidgetDataFetchingPeriodically: widgetId = $widgetId | interval = $interval | ${LoadLargeWidgetDataWorker::class.simpleName}"
                    )
                    // one unique periodic data fetch per app widget, named and tagged by its id
                    val tagId = "${LoadLargeWidgetDataWorker::class.simpleName}:widget-id-$widgetId"
                    // The worker reads the widget id from the "app-widget-id" input key.
                    val workRequest =
                        PeriodicWorkRequestBuilder<LoadLargeWidgetDataWorker>(interval, TimeUnit.MINUTES)
                            .setInputData(Data.Builder().putInt("app-widget-id", widgetId).build())
                            .addTag(tagId)
                            .build()
                    // REPLACE cancels any existing work under this name and enqueues the new
                    // request, so every update pass restarts the period and picks up a changed
                    // interval.
                    workManager.enqueueUniquePeriodicWork(
                        tagId,
                        ExistingPeriodicWorkPolicy.REPLACE,
                        workRequest
                    )
                    // Renders only when a work info is ENQUEUED, which for periodic work is the
                    // state it returns to between runs, so stored data is redrawn after each
                    // fetch. One observer is registered per unique work name for the process
                    // lifetime.
                    if (observedWorkTags.add(tagId)) workManager.getWorkInfosForUniqueWorkLiveData(tagId).observeForever { list ->
                        Log.d(
                            TAG,
                            "getWorkInfosForUniqueWorkLiveData: observeForever: workerTag = $tagId"
                        )
                        // The list is empty until work exists under this name. The observer keeps
                        // the context and widgetId of the call that first registered it.
                        if (list.isNotEmpty()) {

                            // Several enqueued entries would each trigger a render of the same
                            // stored data.
                            val enqueuedWorkInfoList =
                                list.filter { workInfo -> workInfo.state == WorkInfo.State.ENQUEUED }
                            enqueuedWorkInfoList.forEach { workInfo ->
                                Log.d(
                                    TAG,
                                    "getWorkInfosForUniqueWorkLiveData: observeForever: ${workInfo.state} | work-info-tag = ${workInfo.tags}"
                                )
                                // load existing widget data and render layout
                                renderWidgetData(
                                    context,
                                    WidgetParams(
                                        appWidgetManager,
                                        widgetId,
                                        context
                                    ),
                                    WidgetPreferenceStore.getWidgetData(context, widgetId)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when the first instance of this provider is placed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        // one-time work with a very long initial delay, enqueued only once
        val workRequest =
            OneTimeWorkRequestBuilder<DelayedWidgetWorker>()
                .setInitialDelay(3650, TimeUnit.DAYS)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

        // KEEP leaves an existing request under this name untouched, so enabling again does not
        // reset its delay.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "appWidgetWorkerKeepEnabled",
                ExistingWorkPolicy.KEEP,
                workRequest
            )

        Analytics.get(context).track(AnalyticsEvent.WIDGET, "off")
    }

    /**
     * Refreshes every widget of this provider, not just the ids passed in. A null context makes
     * this do nothing beyond the super call.
     */
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {

        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // update app widget
        context?.let {
            initDependencies(it)
            updateWidgets(it)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)

        Log.d(TAG, "onDeleted: appWidgetIds = $appWidgetIds")

        // For each removed id, clears its stored settings and data, then cancels its scheduled
        // work.
        appWidgetIds.forEach { widgetId ->
            WidgetPreferenceStore.clear(context, widgetId)
            val workManager = WorkManager.getInstance(context)
            WidgetWorkHelper.cancelWork(workManager, widgetId)
        }
        Analytics.get(context).track(AnalyticsEvent.WIDGET, "off")
    }


    override fun onReceive(context: Context, intent: Intent) {

        // The base class first dispatches the standard widget actions to onUpdate, onDeleted,
        // onEnabled and the other callbacks.
        super.onReceive(context, intent)

        val extras = intent.extras
        // Null only when the intent carries no extras; a bundle without the key yields 0.
        val widgetId = extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)

        Log.d(TAG, "onReceive($intent)")
        Log.d(TAG, "onReceive(): extra = $widgetId")

        when (intent.action) {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                // handled by super.onReceive, which calls onUpdate
            }
            // A resize or options change refreshes all widgets, not only the one named in the
            // extras.
            ACTION_SCHEDULED_UPDATE,
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> {
                // update app widget
                initDependencies(context)
                updateWidgets(context)
            }
            // Handles just the single id from the extras, not an id array.
            AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                widgetId?.let {
                    onDeleted(context, intArrayOf(it))
                }
            }
            else -> {
            }
        }
    }
}
