/*
 * Robolectric tests for the older medium, small and flat widgets, run against LocalWeatherServer,
 * which setUp starts along with a fake launcher clock app and tearDown stops. The helpers replay
 * what Android and the launcher do: addWidget places a widget, open builds its settings screen for
 * that ID, pickLocation and pickClockApp drive the screens the settings start, and ok saves and
 * runs each service the save set off. Robolectric does not run started services by itself, so
 * runStartedServices and fireAlarms take started intents from the application shadow;
 * runStartedServices handles them until none is left, while fireAlarms only collects them.
 * Assertions read the rendered widget views, stored preferences and intents started by clicks and
 * alarms.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProvider;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderSmall;
import au.com.garvilor.android.weatherzonefreeapp.LocationsActivityNew;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.services.GarvilorWidgetService;
import au.com.garvilor.android.weatherzonelib.appwidgets.GarvilorWidgetClockAppSelectActivity;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class LegacyWidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "org.example.clock";
        clock.activityInfo.name = "org.example.clock.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(clock.activityInfo);
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    /**
     * onHandleIntent is protected, so it is called by reflection on a created service; the same
     * intent builds the service and is handled, and an exception from the handler comes back
     * wrapped in InvocationTargetException.
     */
    private static void run(Class<? extends android.app.IntentService> type, Intent intent) throws Exception {
        android.app.IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Delivers the pending broadcasts and runs each service they start, as Android would, until none is left. */
    private void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Each round takes one started service off the shadow's queue, runs it by its component
        // class and idles, so services started while handling an intent are run too; a component
        // that is not an IntentService fails the cast.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            run(Class.forName(start.getComponent().getClassName()).asSubclass(android.app.IntentService.class), start);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Adds a widget as the launcher does; Android sends no update to a widget that has a settings screen. */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        shadowOf(Looper.getMainLooper()).idle();
        // Placing the widget can start services; clearing them means runStartedServices later
        // handles only what the settings screen starts.
        shadowOf(app).clearStartedServices();
        return id;
    }

    /** Opens the widget's settings screen as the launcher does. */
    private <T extends Activity> T open(Class<T> screen, int id) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    /** Presses OK on the settings screen and lets the widget update. */
    private void ok(Activity screen) throws Exception {
        // button_add_widget is the OK button; the screen must return RESULT_OK before the started
        // services run.
        screen.findViewById(R.id.button_add_widget).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runStartedServices();
    }

    /** Searches for the place on the locations screen the settings screen started, and picks it. */
    private Activity pickLocation(Intent started, String name) throws Exception {
        LocationsActivityNew locations = Robolectric.buildActivity(LocationsActivityNew.class, started).setup().get();
        ListView list = locations.findViewById(R.id.listview);
        ((EditText) locations.findViewById(R.id.search_textbox)).setText(name);
        // Typing the name starts the search; each round advances the main looper clock by 100 ms
        // so delayed search work runs, until an adapter item is a GarvilorLocation with exactly
        // that name.
        for (int i = 0; i < 300; i++) {
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (list.getAdapter().getItem(p) instanceof au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation l
                        && name.equals(l.getName())) {
                    // Only the position matters to the click; the first child is passed as the
                    // view, and the locations activity is returned so callers can read its result
                    // intent.
                    list.performItemClick(list.getChildAt(0), p, 0);
                    return locations;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // About 300 rounds without a match fail the test with the searched name.
        throw new AssertionError(name + " not found");
    }

    /** Picks the example clock app on the clock app screen the settings screen started. */
    private void pickClockApp(Activity screen) throws Exception {
        // The settings screen must have started the clock picker for a result; position 0 is the
        // example app registered in setUp, and the picker's result intent is handed back to the
        // settings screen.
        Intent pickClock = shadowOf(screen).getNextStartedActivityForResult().intent;
        GarvilorWidgetClockAppSelectActivity picker = Robolectric.buildActivity(GarvilorWidgetClockAppSelectActivity.class, pickClock).setup().get();
        for (int i = 0; i < 500 && picker.getListAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.getListView().performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pickClock, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Picks a location for the widget on its settings screen and presses OK. */
    private void configure(Class<? extends WidgetConfigurationActivity> screen, int id, String place) throws Exception {
        WidgetConfigurationActivity activity = open(screen, id);
        // The location field starts the locations screen with a plain start, taken here with
        // getNextStartedActivity, and the picked place is then saved with OK.
        activity.findViewById(R.id.widget_config_location).performClick();
        pickLocation(shadowOf(activity).getNextStartedActivity(), place);
        ok(activity);
    }

    /** Fires the scheduled alarms as AlarmManager does (filling in the alarm count); the services they start. */
    private List<Intent> fireAlarms() {
        // A cancelled PendingIntent fails the test rather than being skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            try {
                alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // The started services are collected, not run, so the caller can check what the alarms set
        // off.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) started.add(start);
        return started;
    }

    private String text(int id, int view) {
        // Reads a view's text from the widget's current rendering.
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    @Test
    public void configuredWidgetsShowTheirPlaceAndWeather() throws Exception {
        // Two small widgets and one medium are placed before any is configured, and each is given
        // its own place.
        int medium = addWidget(GarvilorWidgetProvider.class, R.layout.widget);
        int small = addWidget(GarvilorWidgetProviderSmall.class, R.layout.widget_small);
        int mine = addWidget(GarvilorWidgetProviderSmall.class, R.layout.widget_small);
        configure(WidgetConfigurationActivityMedium.class, medium, "Melbourne");
        configure(WidgetConfigurationActivitySmall.class, small, "Sydney");
        // The third one uses my location, with a fix near Hobart.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // setTime makes the location reading current; the network provider is enabled and given
        // it, with location permissions granted, before the my-location button is pressed.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-42.88);
        fix.setLongitude(147.33);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        WidgetConfigurationActivitySmall screen = open(WidgetConfigurationActivitySmall.class, mine);
        screen.findViewById(R.id.widget_config_my_location).performClick();
        ok(screen);
        // Back on the medium widget's settings, the user picks the clock app the widget clocks open.
        WidgetConfigurationActivityMedium settings = open(WidgetConfigurationActivityMedium.class, medium);
        settings.findViewById(R.id.widget_config_clock_app).performClick();
        pickClockApp(settings);
        ok(settings);
        assertArrayEquals(new String[]{"org.example.clock", "org.example.clock.Main"},
                PreferencesProvider.getInstance().getWidgetClockApp(app));

        // Expected values come from the local server's data for each place; the medium widget must
        // also have a drawable on its icon.
        assertEquals("Melbourne", text(medium, R.id.widget_textview_location));
        assertEquals("18\u00B0", text(medium, R.id.widget_textview_now));
        assertEquals("Windy With Rain", text(medium, R.id.widget_textview_precis));
        assertEquals("Today", text(medium, R.id.widget_textview_day_label));
        assertNotNull(((ImageView) widgets.getViewFor(medium).findViewById(R.id.widget_icon)).getDrawable());
        assertEquals("Sydney", text(small, R.id.widget_textview_location));
        assertEquals("24\u00B0", text(small, R.id.widget_textview_now));
        assertEquals("Hobart", text(mine, R.id.widget_textview_location));
        assertEquals("14\u00B0", text(mine, R.id.widget_textview_now));

        // The hourly refresh reaches the receiver, which starts the widget service again.
        assertFalse(fireAlarms().isEmpty());
    }

    @Test
    public void flatScreenSavesWhatTheUserPicked() throws Exception {
        // The flat screen is a preference screen, used here with the medium provider and the large
        // layout.
        int flat = addWidget(GarvilorWidgetProvider.class, R.layout.widget_large);
        WidgetConfigurationActivityFlatLarge screen = open(WidgetConfigurationActivityFlatLarge.class, flat);

        Preference location = screen.findPreference("Location");
        location.getOnPreferenceClickListener().onPreferenceClick(location);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Here the location picker is started for a result, so the picked place comes back through
        // receiveResult, unlike on the medium and small screens.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(pickLocation(pick, "Hobart")).getResultIntent());
        Preference clockApp = screen.findPreference("ClockApp");
        clockApp.getOnPreferenceClickListener().onPreferenceClick(clockApp);
        pickClockApp(screen);
        ((CheckBoxPreference) screen.findPreference("ShowDate")).setChecked(false);
        ((ListPreference) screen.findPreference("Theme")).setValue("1");
        // OK saves the choices: the show-date flag is expected under the shared key
        // WidgetShowDate, while the theme is stored per widget as an int under Widget_<id>_Theme
        // though the ListPreference held the string "1".
        ok(screen);

        assertEquals("Hobart", text(flat, R.id.widget_textview_location));
        assertEquals("14\u00B0", text(flat, R.id.widget_textview_now));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("WidgetShowDate", true));
        assertEquals(1, prefs.getInt("Widget_" + flat + "_Theme", 0));
        // The clock image on the rendered widget must launch the component picked on the clock app
        // screen.
        widgets.getViewFor(flat).findViewById(R.id.widget_img_clock).performClick();
        assertEquals(new ComponentName("org.example.clock", "org.example.clock.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        // The minute clock reaches the receiver, which has the widget service redraw the clock.
        assertTrue(fireAlarms().stream().anyMatch(start -> GarvilorKeys.getActionUpdateClock(app).equals(start.getAction())));
    }

    @Test
    public void widgetWithoutLocationShowsUnknownLocation() throws Exception {
        int small = addWidget(GarvilorWidgetProviderSmall.class, R.layout.widget_small);
        // Pressing OK with no location chosen must still return RESULT_OK, and the widget then
        // reads Unknown location.
        ok(open(WidgetConfigurationActivitySmall.class, small));
        assertEquals("Unknown location", text(small, R.id.widget_textview_location));
    }
}
