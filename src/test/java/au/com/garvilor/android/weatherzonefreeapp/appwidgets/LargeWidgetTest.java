/*
 * Robolectric tests for the large home screen widget and its settings screens, run against
 * LocalWeatherServer, which setUp starts and tearDown stops so each test fetches from local data.
 * A widget is placed through the shadow AppWidgetManager, optionally given a location in
 * WidgetPreferenceStore, and then updated by a SCHEDULED_UPDATE broadcast, the update job, the
 * widget service or the provider's receiver. Fetches finish on background threads, so awaitText
 * drains the main looper until a rendered view shows the expected text. Checks then read the
 * rendered views, the cached data and settings in WidgetPrefs, the pending job and alarm, and
 * started activities. Clock app tests install a fake launcher app so the pickers have an entry to
 * list.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import widgetprefs.WidgetPreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LargeWidgetTest {
    /**
     * Extra key under which the location picker's result carries the chosen Location; the test
     * builds that result itself.
     */
    static final String EXTRA_LOCATION = "au.com.garvilor.weatherzonewebservice.location";
    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        // Rollover is fixed to "24" in every test so day labels such as "Today" asserted below are
        // computed with the same rollover each time.
        UnitPreferences.setRollover(app, "24");
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing, so a not yet filled view
     * still compares.
     */
    static String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    /** Idles the main looper until the widget's view reads as expected (fetches run on background threads). */
    static void awaitText(ShadowAppWidgetManager widgets, int widgetId, int viewId, String expected) throws InterruptedException {
        // Up to 500 rounds of draining and a 10 ms sleep; the view is looked up anew each round,
        // and the final assertEquals reports the last text seen on timeout.
        for (int i = 0; i < 500 && !expected.equals(text(widgets.getViewFor(widgetId), viewId)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, text(widgets.getViewFor(widgetId), viewId));
    }

    private int placeWidget(String locationCode) {
        // The widget gets the white layout; with a null code no location is stored, leaving the
        // widget unconfigured.
        int id = widgets.createWidget(GarvilorWidgetProviderLarge.class, R.layout.widget_weather_white);
        if (locationCode != null) {
            WidgetPreferenceStore.setWidgetLocation(app, id, new Location("APLOC", locationCode));
        }
        return id;
    }

    private void scheduledUpdate() {
        // An explicit intent, so only the large provider receives the SCHEDULED_UPDATE action.
        app.sendBroadcast(new Intent(app, GarvilorWidgetProviderLarge.class).setAction(GarvilorWidgetProviderLarge.SCHEDULED_UPDATE));
    }

    @Test
    public void placedWidgetShowsTheWeatherOfItsLocation() throws Exception {
        int id = placeWidget("624");
        // The forecast centre panel is chosen so the forecast views checked below are filled.
        WidgetPreferenceStore.setCentrePanel(app, id, "forecast");

        // the periodic job turns into the provider's SCHEDULED_UPDATE and is done when it returns
        assertFalse(Robolectric.buildService(GarvilorWidgetProviderLarge.UpdateJob.class).create().get().onStartJob(null));

        // Waiting on the temperature text first means the fetch has been drawn before the other
        // views and the cache are read.
        awaitText(widgets, id, R.id.widget_now_temp, "24\u00B0");
        View view = widgets.getViewFor(id);
        assertEquals("Sydney", text(view, R.id.widget_location_forecast));
        assertEquals("23\u00B0", text(view, R.id.widget_now_feelslike));
        assertEquals("Today", text(view, R.id.forecast_date_for));
        assertTrue(WidgetPrefs.getCachedData(app, id).contains("Sydney"));
    }

    @Test
    public void settingsScreenSavesWhatTheWidgetReadsAndRedrawsIt() throws Exception {
        // No location is stored, so it has to come through the settings screen's picker.
        int id = placeWidget(null);
        WeatherWidgetConfigurationActivity screen = Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        Preference location = screen.findPreference("Location");
        // Preference clicks are fired through their listeners directly; the picker is started for
        // a result with the SELECT_WIDGET_LOCATION action, and receiveResult hands a Location back
        // as the picker would.
        location.getOnPreferenceClickListener().onPreferenceClick(location);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION", pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(EXTRA_LOCATION, (android.os.Parcelable) new Location("APLOC", "5594")));
        // choose goes through each preference's change listener, as the framework does on a user
        // pick.
        choose(screen, "WidgetUpdateFrequencyInMinutes", "60");
        choose(screen, "BackgroundColor", "white");
        choose(screen, "CentrePanel", "forecast");
        // Saving must finish with RESULT_OK, mark the widget configured, store its settings,
        // schedule the update job and redraw the widget with the picked location's weather.
        screen.findViewById(R.id.widget_config_save_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(WidgetPrefs.getWidgetConfigured(app, id));
        assertEquals("white", WidgetPrefs.getWidgetBackgroundColor(app, id));
        // The update frequency is read without a widget ID, so it is one setting shared by all
        // widgets.
        assertEquals(60, WidgetPrefs.getWidgetUpdateFrequencyInMinutes(app));
        // The job is looked up with the widget ID as its job ID; 60 minutes gives an interval of
        // 60 × 60 × 1000 = 3,600,000 ms.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        assertEquals(60 * 60 * 1000L, job.getIntervalMillis());
        awaitText(widgets, id, R.id.widget_now_temp, "18\u00B0");
        assertEquals("Melbourne", text(widgets.getViewFor(id), R.id.widget_location_forecast));
    }

    /**
     * Mirrors what a ListPreference does on a user pick: the value is stored only when the change
     * listener returns true, so a rejected value leaves the preference as it was.
     */
    private static void choose(WeatherWidgetConfigurationActivity screen, String key, String value) {
        ListPreference preference = (ListPreference) screen.findPreference(key);
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void savingWithoutALocationAsksForOne() {
        int id = placeWidget(null);
        WeatherWidgetConfigurationActivity screen = Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        // Saving with no location must show the widget_select_location toast and leave the screen
        // open and the widget unconfigured.
        screen.findViewById(R.id.widget_config_save_button).performClick();

        assertEquals(app.getString(R.string.widget_select_location), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(WidgetPrefs.getWidgetConfigured(app, id));
    }

    /** An installed launcher app named "Example Clock". */
    private void addClockApp() {
        // The ResolveInfo is registered for the MAIN/LAUNCHER intent and its ActivityInfo added so
        // the package manager can also resolve the component; nonLocalizedLabel supplies the label
        // without resources.
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "org.example.clock";
        clock.activityInfo.name = "org.example.clock.Main";
        clock.nonLocalizedLabel = "Example Clock";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(clock.activityInfo);
    }

    @Test
    public void pickedClockAppOpensFromTheWidgetClock() throws Exception {
        addClockApp();
        int id = placeWidget("624");
        // The widget is given minimum size options of 300 wide by 200 high before its settings
        // screen opens.
        Bundle wide = new Bundle();
        wide.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        wide.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
        manager.updateAppWidgetOptions(id, wide);
        WeatherWidgetConfigurationActivity screen = Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        Preference clockApp = screen.findPreference("ClockApp");
        clockApp.getOnPreferenceClickListener().onPreferenceClick(clockApp);
        // The clock preference starts the picker for a result; that same intent is used to build
        // the picker and to deliver its result back.
        Intent pickClock = shadowOf(screen).getNextStartedActivityForResult().intent;
        ClockAppSelectActivity picker = Robolectric.buildActivity(ClockAppSelectActivity.class, pickClock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker fills its list off the main thread, so the test polls up to 500 times for an
        // adapter.
        for (int i = 0; i < 500 && picker.getListAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 1 must be the example app; the picker's result is a string array of package,
        // activity class and label under KEY_CLOCK_APP.
        picker.getListView().performItemClick(null, 1, 0);
        Intent picked = shadowOf(picker).getResultIntent();
        assertArrayEquals(new String[]{"org.example.clock", "org.example.clock.Main", "Example Clock"},
                picked.getStringArrayExtra("au.com.garvilor.android.v5.KEY_CLOCK_APP"));
        shadowOf(screen).receiveResult(pickClock, Activity.RESULT_OK, picked);
        screen.findViewById(R.id.widget_config_save_button).performClick();

        // After saving, the redrawn widget's clock view must launch the picked app's component,
        // and the label must be stored as the clock app name.
        awaitText(widgets, id, R.id.widget_now_temp, "24\u00B0");
        assertEquals("Example Clock", WidgetPreferenceStore.getClockAppName(app));
        widgets.getViewFor(id).findViewById(R.id.widget_time).performClick();
        assertEquals(new ComponentName("org.example.clock", "org.example.clock.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void olderClockPickerStoresTheAppForTheOlderWidgets() throws Exception {
        addClockApp();
        // The older library picker is built with no intent and must return RESULT_OK after a pick
        // at position 0, storing its choice through PreferencesProvider.
        au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity picker = Robolectric
                .buildActivity(au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity.class).setup().get();
        for (int i = 0; i < 500 && picker.getListAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        picker.getListView().performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The default-clock flag is turned off before the read, and the stored pair must be
        // package and activity class, without a label.
        au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider.getInstance().setWidgetUseDefaultClockApp(app, false);
        assertArrayEquals(new String[]{"org.example.clock", "org.example.clock.Main"},
                au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider.getInstance().getWidgetClockApp(app));
    }

    @Test
    public void savingTheSettingsKeepsTheClockAppPickedBefore() {
        // A clock app stored beforehand with the default flag off must survive a save on a screen
        // where no clock was picked.
        WidgetPreferenceStore.setClockApp(app, "org.example.clock", "org.example.clock.Main");
        WidgetPreferenceStore.setUseDefaultClockApp(app, false);
        int id = placeWidget("624");
        WeatherWidgetConfigurationActivity screen = Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        screen.findViewById(R.id.widget_config_save_button).performClick();

        assertTrue(screen.isFinishing());
        assertArrayEquals(new String[]{"org.example.clock", "org.example.clock.Main"}, WidgetPrefs.getWidgetClockApp(app));
    }

    @Test
    public void olderClockPickerListsTheAppsAfterTheScreenWasLeftDuringTheLookup() throws Exception {
        addClockApp();
        // the lookup waits behind other background work while the screen is left
        CountDownLatch busy = new CountDownLatch(1);
        // The blocking task waits on the latch for at most 5 seconds, so the executor is freed
        // even if countDown is never reached.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity> picker = Robolectric
                .buildActivity(au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity.class).setup();
        // Pausing before the latch is released means the lookup completes while the screen is
        // paused; after resume the list must still get its adapter with the example app first.
        picker.pause();
        shadowOf(Looper.getMainLooper()).idle();
        busy.countDown();

        picker.resume();
        for (int i = 0; i < 500 && picker.get().getListAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(picker.get().getListAdapter());
        assertEquals("org.example.clock", ((ResolveInfo) picker.get().getListAdapter().getItem(0)).activityInfo.packageName);
    }

    @Test
    public void forecastListHasARowPerDayOfTheCachedWeather() throws Exception {
        int id = placeWidget("624");
        scheduledUpdate();
        awaitText(widgets, id, R.id.widget_now_temp, "24\u00B0");

        // The factory is built straight from the service for this widget's ID, and
        // onDataSetChanged must be called first to load the cached forecast.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ForecastWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onDataSetChanged();

        // Seven rows are expected, one per forecast day, the first labelled Today; each
        // RemoteViews row is applied to a real view to read its text.
        assertEquals(7, rows.getCount());
        View first = rows.getViewAt(0).apply(app, null);
        assertEquals("Today", text(first, R.id.widget_row_day));
    }

    @Test
    public void failedFetchKeepsTheCachedWeatherAndUnitsApply() throws Exception {
        int id = placeWidget("624");
        scheduledUpdate();
        awaitText(widgets, id, R.id.widget_now_temp, "24\u00B0");
        String cached = WidgetPrefs.getCachedData(app, id);

        // With the server stopped the next fetch fails; the widget must be redrawn from the cache
        // in Fahrenheit, and the cached string must stay equal to what it was.
        LocalWeatherServer.stop();
        UnitPreferences.setTemperatureUnits(app, R.string.pref_value_units_temp_farenheit);
        scheduledUpdate();

        awaitText(widgets, id, R.id.widget_now_temp, "76\u00B0");
        assertEquals(cached, WidgetPrefs.getCachedData(app, id));
    }

    @Test
    public void widgetServiceRedrawsConfiguredWidgetsAndSchedulesTheNextUpdate() throws Exception {
        int id = placeWidget("5594");
        // The widget is marked configured directly, skipping the settings screen.
        WidgetPreferenceStore.setWidgetConfigured(app, id, true);
        shadowOf(app).clearStartedServices(); // placing it also sent the location service its stop action

        // The service start is recorded by the shadow rather than run; the intent is taken from it
        // and handled synchronously, so the text can be checked without polling.
        WeatherWidgetService.startActionUpdate(app, id, null, false);
        Intent update = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(WeatherWidgetService.class, update).create().handleIntent();

        assertEquals("18\u00B0", text(widgets.getViewFor(id), R.id.widget_now_temp));
        // Handling the update must also leave an alarm scheduled for the next one.
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void providersReceiverRefreshesTheWidgets() throws Exception {
        int id = placeWidget("624");

        // An explicit broadcast to the provider's receiver must refresh the placed widget without
        // any other trigger.
        app.sendBroadcast(new Intent(app, GarvilorWidgetProviderLarge.MyBroadcastReceiver.class));

        awaitText(widgets, id, R.id.widget_now_temp, "24\u00B0");
    }

    @Test
    public void widgetWithoutLocationFetchesNothing() throws Exception {
        int id = placeWidget(null);

        // With no stored location the update must cache nothing and leave the temperature text
        // empty.
        scheduledUpdate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(WidgetPrefs.getCachedData(app, id));
        assertEquals("", text(widgets.getViewFor(id), R.id.widget_now_temp));
    }
}
