/*
 * Exercises the small and medium weather widgets, which load their data through WorkManager
 * workers. A test places a widget and saves its settings through the configuration screen. It then
 * runs the unique work the widget enqueued by building the worker itself, asks the widget to
 * redraw and checks its views. WorkManager is set up per test on a single-thread background
 * executor, which also serves the database lookups in runEnqueuedWork and the state query after a
 * delete. setUp clears the statics the providers keep (the cached AppWidgetManager and the widget
 * states) and moves the shadow's next widget id, so work observers left by earlier tests redraw
 * other ids.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetMediumConfigurationActivity;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetSmallConfigurationActivity;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadMediumWidgetDataWorker;
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadSmallWidgetDataWorker;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import widgetprefs.WidgetPreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class WorkWidgetsTest {
    /**
     * Result key under which the location picker returns its Location; saveSettings puts the faked
     * answer there.
     */
    private static final String EXTRA_LOCATION = "au.com.garvilor.weatherzonewebservice.location";
    /**
     * Counts set-ups across the class; times 1000 it gives each test its own widget id range.
     */
    private static int run;
    /**
     * WorkManager's executor and the thread for this test's WorkManager queries; shut down in
     * tearDown.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Executor handed to the workers that runEnqueuedWork builds, as both their background and
     * task executor.
     */
    private final ExecutorService runner = Executors.newSingleThreadExecutor();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        // Initialised against each test's new application; WorkManager runs its own tasks on
        // background.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(background).build());
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widgets' work observers outlive a test and redraw their widget ids with the current
        // manager; fresh ids per test keep them off the next test's widgets.
        java.lang.reflect.Field nextId = ShadowAppWidgetManager.class.getDeclaredField("nextWidgetId");
        nextId.setAccessible(true);
        // With run at 1, 2, … ids start at 1000, 2000, …; the field is static, hence the null
        // receiver.
        nextId.setInt(null, 1000 * ++run);
        // the providers keep the manager of the process they were first used in
        WeatherWidgetSmall.WidgetUpdater.setAppWidgetManager(null);
        java.lang.reflect.Field medium = WeatherWidgetMedium.class.getDeclaredField("appWidgetManager");
        medium.setAccessible(true);
        medium.set(null, null);
        // Stored widget states from an earlier test would otherwise still drive this test's
        // redraws.
        WeatherWidgetSmall.WidgetUpdater.getWidgetStates().clear();
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
        DateTimeUtils.setCurrentMillisSystem();
        // Clears the WorkManager singleton so that setUp's next initialize does not find one
        // already in place.
        WorkManagerImpl.setDelegate(null);
        // shutdownNow interrupts any task still running or waiting, such as a poll that never
        // ended.
        background.shutdownNow();
        runner.shutdownNow();
    }

    /**
     * Returns an empty string when the layout lacks that view, so callers compare without null
     * checks.
     */
    private static String text(View widget, int id) {
        TextView view = widget.findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }

    /**
     * Polls up to 500 × 10 ms, idling the main looper each time because redraws can be posted
     * there, until the text matches; the final assert reports the last text seen.
     */
    private void awaitText(int widgetId, int viewId, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(text(widgets.getViewFor(widgetId), viewId)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, text(widgets.getViewFor(widgetId), viewId));
    }

    /** Runs the work that the widget enqueued under this unique name, as WorkManager would. */
    private ListenableWorker.Result runEnqueuedWork(String uniqueName) throws Exception {
        Context context = app;
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        // On background with a 30-second cap: polls up to 500 × 10 ms until the unique name has
        // work, takes the newest entry, requires it still ENQUEUED and loads its WorkSpec from the
        // database.
        WorkSpec spec = background.submit(() -> {
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(uniqueName).get();
            for (int i = 0; i < 500 && infos.isEmpty(); i++) {
                Thread.sleep(10);
                infos = workManager.getWorkInfosForUniqueWork(uniqueName).get();
            }
            WorkInfo enqueued = infos.get(infos.size() - 1);
            assertEquals(WorkInfo.State.ENQUEUED, enqueued.getState());
            return workManager.getWorkDatabase().workSpecDao().getWorkSpec(enqueued.getId().toString());
        }).get(30, TimeUnit.SECONDS);
        // Built as WorkManager would: the spec's id and input, no tags, run attempt 1, generation
        // 0, runner as both executors, and no progress or foreground updater.
        WorkerParameters parameters = new WorkerParameters(UUID.fromString(spec.id), spec.input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, runner, new WorkManagerTaskExecutor(runner),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The default factory creates the class named in the spec; startWork's result is awaited
        // up to 30 seconds.
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, spec.workerClassName, parameters);
        return worker.startWork().get(30, TimeUnit.SECONDS);
    }

    /**
     * Picks locationCode as the widget's place through a preference click and a faked picker
     * result, then saves; the screen must finish.
     */
    private void saveSettings(Activity screen, String locationCode) {
        Preference location = ((android.preference.PreferenceActivity) screen).findPreference("Location");
        location.getOnPreferenceClickListener().onPreferenceClick(location);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_LOCATION, (android.os.Parcelable) new Location("APLOC", locationCode)));
        screen.findViewById(R.id.widget_config_save_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smallWidgetShowsWhatItsWorkerStored() throws Exception {
        // 11 pm in Sydney: night
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 23, 0, DateTimeZone.forID("Australia/Sydney")).getMillis());
        int id = widgets.createWidget(WeatherWidgetSmall.class, R.layout.widget_weather_small);
        // nothing stored yet: the widget says so (the first redraw "Loading…", later ones "not available")
        for (int i = 0; i < 500 && text(widgets.getViewFor(id), R.id.widget_no_data_error_msg).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The pattern accepts either message, and any text after the second, since the number of
        // redraws by now varies.
        assertTrue(text(widgets.getViewFor(id), R.id.widget_no_data_error_msg).matches("Loading weather data...|Weather data is not available.*"));

        saveSettings(Robolectric.buildActivity(WeatherWidgetSmallConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get(), "624");
        // Saving marks this id as configured.
        assertTrue(WidgetPrefs.getWidgetConfigured(app, id));
        // The small widget's unique work name is the worker's simple name, ":widget-id-" and the
        // id.
        assertEquals(ListenableWorker.Result.success(), runEnqueuedWork("LoadSmallWidgetDataWorker:widget-id-" + id));
        // The scheduled-update broadcast makes the provider redraw from what the worker stored.
        app.sendBroadcast(new Intent(app, WeatherWidgetSmall.class)
                .setAction("au.com.garvilor.android.weatherzonefreeapp.WeatherWidgetSmall.SCHEDULED_UPDATE"));

        awaitText(id, R.id.widget_now_temp, "24\u00B0");
        View view = widgets.getViewFor(id);
        assertEquals("Sydney", text(view, R.id.widget_location));
        assertEquals("Clear", text(view, R.id.forecast));
        // Night check: the clock says 23:00, so the shown icon's first pixel must match the night
        // sunny drawable's.
        Bitmap icon = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.widget_icon)).getDrawable()).getBitmap();
        Bitmap night = BitmapFactory.decodeResource(app.getResources(), R.drawable.wxn_sunny_l);
        assertEquals(night.getPixel(0, 0), icon.getPixel(0, 0));
        // enabling the first widget left the keep-alive work, which does nothing when it runs
        assertEquals(ListenableWorker.Result.success(), runEnqueuedWork("appWidgetWorkerKeepEnabled"));
        // Running that keep-alive work leaves the widget's error text empty.
        assertEquals("", text(view, R.id.widget_no_data_error_msg));
    }

    @Test
    public void mediumWidgetShowsThreeDaysFromItsWorker() throws Exception {
        int id = widgets.createWidget(WeatherWidgetMedium.class, R.layout.widget_weather_medium);

        saveSettings(Robolectric.buildActivity(WeatherWidgetMediumConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get(), "5594");
        // The medium widget's unique name uses the worker's full class name, unlike the small
        // widget's simple name.
        assertEquals(ListenableWorker.Result.success(),
                runEnqueuedWork(LoadMediumWidgetDataWorker.class.getName() + ":widget-id-" + id));
        // Redraw asked for directly rather than by broadcast.
        WeatherWidgetMedium.updateWidget(app, id);

        awaitText(id, R.id.widget_now_temp, "18\u00B0");
        View view = widgets.getViewFor(id);
        assertEquals("Melbourne", text(view, R.id.widget_location));
        assertEquals("Showers, windy", text(view, R.id.forecast));
        assertEquals("Today", text(view, R.id.today));
        assertEquals("Tomorrow", text(view, R.id.forecast_day));
        // The third day's maximum is not pinned, so only its degree sign is checked.
        assertTrue(text(view, R.id.forecast_max_next_day_after).endsWith("\u00B0"));
    }

    @Test
    public void workerWithoutLocationOrServiceFallsBackToTheCache() throws Exception {
        int id = widgets.createWidget(WeatherWidgetSmall.class, R.layout.widget_weather_small);
        String work = "LoadSmallWidgetDataWorker:widget-id-" + id;

        // No location stored yet: the worker fails and caches nothing for this id.
        assertEquals(ListenableWorker.Result.failure(), runEnqueuedWork(work));
        assertNull(WidgetPrefs.getCachedData(app, id));

        // A location set straight in the store, without the settings screen, is enough for success
        // and a cache entry.
        WidgetPreferenceStore.setLocation(app, id, new Location("APLOC", "624"));
        assertEquals(ListenableWorker.Result.success(), runEnqueuedWork(work));
        String cached = WidgetPrefs.getCachedData(app, id);
        assertNotNull(cached);

        // With the server stopped the worker still succeeds and leaves the earlier cached text
        // unchanged.
        LocalWeatherServer.stop();
        assertEquals(ListenableWorker.Result.success(), runEnqueuedWork(work));
        assertEquals(cached, WidgetPrefs.getCachedData(app, id));
    }

    @Test
    public void removingAWidgetCancelsItsWorkAndForgetsItsSettings() throws Exception {
        int id = widgets.createWidget(WeatherWidgetSmall.class, R.layout.widget_weather_small);
        WidgetPreferenceStore.setLocation(app, id, new Location("APLOC", "624"));
        String work = "LoadSmallWidgetDataWorker:widget-id-" + id;
        // Run only so the work is in place; its result is not checked.
        runEnqueuedWork(work);

        // The delete broadcast a host sends; the idle lets the provider's main-thread handling
        // finish before the checks.
        app.sendBroadcast(new Intent(app, WeatherWidgetSmall.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(WidgetPreferenceStore.getLocation(app, id));
        // Read on background, newest entry for the name; the delete must have cancelled it.
        WorkInfo.State state = background.submit(() -> {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(work).get();
            return infos.get(infos.size() - 1).getState();
        }).get(30, TimeUnit.SECONDS);
        assertEquals(WorkInfo.State.CANCELLED, state);
    }
}
