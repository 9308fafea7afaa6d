/*
 * Drives the radar and clock widgets end to end under Robolectric. A test places a widget through
 * the shadow AppWidgetManager and walks its configure screen with clicks and faked activity
 * results. It then takes the update service that the screen started, runs it by hand and reads
 * what the widget's remote views show. setUp points the app context holder at each test's new
 * Application and starts LocalWeatherServer. tearDown waits for queued AsyncTask work and the main
 * looper to drain before it stops that server and restores the real clock, so an update never
 * spills into the next test.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar.RadarWidgetUpdateService;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.ClockWidget;
import au.com.garvilor.android.weatherzonefreeapp.prefs.RadarWidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.views.SafeSwitch;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.concurrent.FutureTask;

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
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class RadarAndClockWidgetTest {
    /**
     * Robolectric's application for this test, also the one handed to the app context holder and
     * the local server.
     */
    private Application app;
    private AppWidgetManager manager;
    /**
     * Shadow of manager: it creates widget ids and returns the views last applied to each id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppContext keeps the first application it is given; each test has a new one
        java.lang.reflect.Field context = util.AppContext.class.getDeclaredField("sContext");
        // The field is private, so access must be opened; it is static, hence the null receiver on
        // set.
        context.setAccessible(true);
        context.set(null, app);
        // Started per test and stopped in tearDown, so each test's requests go to a run of its
        // own.
        LocalWeatherServer.start(app);
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
    }

    @After
    public void tearDown() throws Exception {
        // a widget update started by the test ends within it, not in the next test's set-up
        FutureTask<Void> updatesDone = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this no-op task
        // completes only after every task queued before it; get() blocks the test thread until
        // then.
        AsyncTask.SERIAL_EXECUTOR.execute(updatesDone);
        updatesDone.get();
        // Then the main looper runs whatever those tasks posted back, such as widget view updates.
        shadowOf(Looper.getMainLooper()).idle();
        LocalWeatherServer.stop();
        // Joda's clock is process-wide, so a time fixed by a test must be undone here.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Clicks, then lets ButterKnife's click debouncing re-arm (it re-arms on the main looper). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the radar configure screen with the standard EXTRA_APPWIDGET_ID for id; setup() runs
     * create, start and resume, and the idle lets posted start-up work finish before views are
     * touched.
     */
    private RadarWidgetConfigureActivity configureRadar(int id) {
        RadarWidgetConfigureActivity screen = Robolectric.buildActivity(RadarWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each round
     * because the image can be set by work posted there; the assert fails with "no radar frame" if
     * it never appears.
     */
    private void awaitRadarFrame(int id) throws InterruptedException {
        for (int i = 0; i < 500 && ((ImageView) widgets.getViewFor(id).findViewById(R.id.radar_image)).getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no radar frame", ((ImageView) widgets.getViewFor(id).findViewById(R.id.radar_image)).getDrawable());
    }

    @Test
    public void configuredRadarWidgetShowsTheLatestFrameWithItsTime() throws Exception {
        // Fixed at 10:05 Sydney time so the expected frame time below does not depend on when the
        // test runs.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 10, 5, DateTimeZone.forID("Australia/Sydney")).getMillis());
        int id = widgets.createWidget(RadarWidget.class, R.layout.radar_widget);
        Bundle size = new Bundle();
        // Size options as a host would report them, set on the widget before it is configured.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100);
        manager.updateAppWidgetOptions(id, size);
        RadarWidgetConfigureActivity screen = configureRadar(id);

        click(screen.findViewById(R.id.layout_select_location));
        // Choosing the location starts a picker for a result; the test answers it with a Location
        // named Sydney in NSW, which the screen shows as name and state joined by a comma.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION", pick.getAction());
        Location sydney = new Location("APLOC", "624");
        sydney.setName("Sydney");
        sydney.setState("NSW");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(LargeWidgetTest.EXTRA_LOCATION, (Parcelable) sydney));
        assertEquals("Sydney, NSW", String.valueOf(((TextView) screen.findViewById(R.id.text_location_name)).getText()));
        // With a place chosen, add finishes with RESULT_OK, stores the default frequency "30" for
        // this id and starts RadarWidgetUpdateService.
        click(screen.findViewById(R.id.add_button));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("30", RadarWidgetPrefs.getUpdateFrequency(id));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(RadarWidgetUpdateService.class.getName(), update.getComponent().getClassName());
        // Robolectric records started services without running them; the intent is handed to a
        // built IntentService whose handleIntent runs on the test thread.
        Robolectric.buildIntentService(RadarWidgetUpdateService.class, update).create().handleIntent();
        awaitRadarFrame(id);
        String time = String.valueOf(((TextView) widgets.getViewFor(id).findViewById(R.id.text_radar_timestamp)).getText());
        // the first of six 10-minute frames up to 10:00, in Sydney's time
        assertEquals("9:10 AM", time);
    }

    @Test
    public void myLocationNeedsThePermissionAndReplacesTheChosenPlace() {
        int id = widgets.createWidget(RadarWidget.class, R.layout.radar_widget);
        RadarWidgetConfigureActivity screen = configureRadar(id);
        SafeSwitch myLocation = screen.findViewById(R.id.switch_my_location);

        // Without the permission, the click leaves the switch off and asks for
        // ACCESS_COARSE_LOCATION instead.
        click(myLocation);
        assertFalse(myLocation.isChecked());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same click turns the switch on and disables manual
        // location choice.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(myLocation);
        assertTrue(myLocation.isChecked());
        assertFalse(screen.findViewById(R.id.layout_select_location).isEnabled());
        // No place was picked, yet add succeeds because my-location stands in for it and is stored
        // for this id.
        click(screen.findViewById(R.id.add_button));

        assertTrue(screen.isFinishing());
        assertTrue(RadarWidgetPrefs.useMyLocation(id));
    }

    @Test
    public void radarWidgetCannotBeAddedWithoutAPlace() {
        int id = widgets.createWidget(RadarWidget.class, R.layout.radar_widget);
        RadarWidgetConfigureActivity screen = configureRadar(id);

        // With neither a place nor my-location, add leaves the screen open and still showing the
        // not-selected text.
        click(screen.findViewById(R.id.add_button));

        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.location_not_selected),
                String.valueOf(((TextView) screen.findViewById(R.id.text_location_name)).getText()));
    }

    @Test
    public void clockWidgetShowsTheWeatherItsSettingsChose() throws Exception {
        // The clock widget uses the large layout, and its settings screen is the classic
        // preference activity.
        int id = widgets.createWidget(ClockWidget.class, R.layout.widget_large);
        WeatherWidgetConfigurationClassicActivity screen = Robolectric.buildActivity(WeatherWidgetConfigurationClassicActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        Preference location = screen.findPreference("Location");
        // The Location preference's listener is called directly rather than through a click on the
        // list.
        location.getOnPreferenceClickListener().onPreferenceClick(location);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(LargeWidgetTest.EXTRA_LOCATION, (Parcelable) new Location("APLOC", "624")));
        // Empties the started-service queue so that the next service read below is the one save
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the update asked for when the widget was placed
        }
        screen.findViewById(R.id.widget_config_save_button).performClick();

        assertTrue(screen.isFinishing());
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(WeatherWidgetClassicService.class.getName(), update.getComponent().getClassName());
        // Runs the update on the test thread; the expected texts are the answer for location 624.
        Robolectric.buildIntentService(WeatherWidgetClassicService.class, update).create().handleIntent();
        View view = widgets.getViewFor(id);
        assertEquals("24\u00B0", String.valueOf(((TextView) view.findViewById(R.id.widget_now_temp)).getText()));
        assertEquals("Sydney", String.valueOf(((TextView) view.findViewById(R.id.widget_location)).getText()));
        assertEquals("Today", String.valueOf(((TextView) view.findViewById(R.id.today)).getText()));

        // The rendered widget's config area carries an intent that reopens the settings screen;
        // Robolectric records it as an activity started by the application, carrying this same id.
        view.findViewById(R.id.widget_clickable_config).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherWidgetConfigurationClassicActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
