/*
 * Drives the launcher-started home activity under Robolectric against a local weather server and
 * checks what each page shows or starts. Every test launches the activity through a controller
 * kept in a field, so tearDown can pause, stop and destroy it before stopping the server. Work
 * that finishes off the main thread is waited for with await, which keeps running the main looper
 * until a view reaches the expected state. Radar tests also run the compositor service themselves,
 * because Robolectric only records service starts. The selected location is stored in preferences
 * before any launch, and a few tests change it or the units while the activity is stopped.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.fragments.CalendarForecastFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NationalRadarAnimatorFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.UpgradeModelBottomSheetFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.AnimatorPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.RefreshHomeScreenFragmentsEvent;
import au.com.garvilor.android.weatherzonefreeapp.views.RadarImageView;
import au.com.garvilor.weatherzonewebservice.GarvilorRepository;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositorService;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen as the launcher starts it, with the local replacement of the weather service:
 * its local-weather, calendar and radar pages, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Both fields are reassigned per test; controller stays null in tests that keep their own
     * controller or launch nothing, and tearDown checks for that.
     */
    private Application app;
    private ActivityController<LocalWeatherActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server is started before the repository is reset and the location stored, so a
        // launch in any test finds it running.
        LocalWeatherServer.start(app);
        GarvilorRepository.destroyInstance();
        LocationPreferences.setCurrentlySelectedLocation(app, new Location("APLOC", "624"));
    }

    @After
    public void tearDown() {
        // Only the controller held in this field is torn down; a test that builds another
        // controller must destroy that one itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LocalWeatherServer.stop();
    }

    /**
     * Polls up to 500 times. Each pass runs every task already posted to the main looper, then
     * sleeps 10 ms so background threads can deliver their results. After the loop the condition
     * is asserted once more, so a timeout fails with the given message rather than passing
     * silently.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private LocalWeatherActivity launch() {
        // The package's launch intent is used, so the activity starts the way the launcher would
        // start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(LocalWeatherActivity.class, launch).setup();
        return controller.get();
    }

    private static String text(LocalWeatherActivity home, int id) {
        TextView view = home.findViewById(id);
        // A missing view reads as an empty string, so an assertion of "" passes whether the view
        // is absent or empty.
        return view == null ? "" : String.valueOf(view.getText());
    }

    private static Fragment page(LocalWeatherActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.local_weather_container);
    }

    /** The texts a view draws. */
    static List<String> drawnTexts(View view) {
        // Texts are collected in the order they are drawn, which lets a test pick a text by its
        // position.
        final List<String> texts = new ArrayList<>();
        // Only this drawText overload is overridden, so only texts passed through it are recorded.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void homeShowsTheLocalWeatherOfTheSelectedLocation() throws Exception {
        LocalWeatherActivity home = launch();
        // The other fields are read only after the location name has arrived, since all of them
        // come from the same loaded data.
        await("local weather shown", () -> "Sydney".equals(text(home, R.id.location_name)));
        assertEquals("24°", text(home, R.id.obs_text_temperature));
        assertTrue(text(home, R.id.forecast_precis).endsWith("."));
        // More than one child means the forecast rows were added, not only a placeholder.
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.forecast_container)).getChildCount() > 1);
    }

    @Test
    public void calendarPageShowsItsDays() throws Exception {
        LocalWeatherActivity home = launch();
        home.findViewById(R.id.nav_calendar).performClick();
        // The page switch is posted, so the looper is run before the container's fragment is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(home) instanceof CalendarForecastFragment);
        View calendar = home.findViewById(R.id.rainfall_calendar);
        // A text ending in "%" shows that the day cells have been drawn from loaded data, not only
        // the frame of the calendar.
        await("rainfall days drawn", () -> drawnTexts(calendar).stream().anyMatch(t -> t.endsWith("%")));
        // the first day of the list (today) is left out: the calendar starts tomorrow
        String tomorrow = String.valueOf(org.joda.time.DateTime.now(org.joda.time.DateTimeZone.forID("Australia/Sydney"))
                .plusDays(1).getDayOfMonth());
        // Seven texts are drawn before the first day number, so index 7 holds tomorrow's day of
        // month.
        assertEquals(tomorrow, drawnTexts(calendar).get(7));
        assertTrue(text(home, R.id.text_rainfall_script).startsWith("Showers and storms"));
        assertEquals(org.joda.time.DateTime.now(org.joda.time.DateTimeZone.forID("Australia/Sydney")).toString("d MMMM yyyy"),
                text(home, R.id.issue_notes_date_label));

        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.calendarTypeTabLayout)).getTabAt(1).select();
        // Selecting the second tab must make the temperature calendar visible.
        View temperatures = home.findViewById(R.id.temperature_calendar);
        assertEquals(View.VISIBLE, temperatures.getVisibility());
        assertTrue(drawnTexts(temperatures).contains("29°"));
    }

    @Test
    public void radarPageLoadsFramesAndPlays() throws Exception {
        AnimatorPreferences.setDuration(app, 60);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(LocalWeatherActivity.EXTRA_SHOW_PAGE, LocalWeatherActivity.PAGE_RADAR);
        // EXTRA_SHOW_PAGE opens the radar page directly instead of the local weather page.
        controller = Robolectric.buildActivity(LocalWeatherActivity.class, intent).setup();
        LocalWeatherActivity home = controller.get();
        assertTrue(page(home) instanceof NationalRadarAnimatorFragment);
        RadarImageView image = home.findViewById(R.id.animator_image);
        SeekBar seekBar = home.findViewById(R.id.seekbar);
        // Each poll first runs any queued compositor requests, because the first frame appears
        // only after the service has composited it.
        await("first frame drawn", () -> {
            runCompositor();
            return image.getDrawable() != null;
        });
        assertTrue(seekBar.getMax() > 0);
        assertEquals(0, seekBar.getProgress());

        // Advancing the looper clock by 600 ms lets the animation step to the next frame. Its
        // request is then composited in the await below, and the seek bar moves from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await("next frame drawn", () -> {
            runCompositor();
            return seekBar.getProgress() == 1;
        });
    }

    @Test
    public void radarLeftBeforeItsDataComesLoadsNoFrames() throws Exception {
        AnimatorPreferences.setDuration(app, 60);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(LocalWeatherActivity.EXTRA_SHOW_PAGE, LocalWeatherActivity.PAGE_RADAR);
        // The controller is kept in a local variable, not the field, so tearDown leaves it alone
        // and the test destroys it at the end.
        ActivityController<LocalWeatherActivity> left = Robolectric.buildActivity(LocalWeatherActivity.class, intent)
                .create().start().postCreate(null).resume();
        // The activity is left before the radar data can arrive. Starts recorded up to this point
        // are cleared, so only requests made after leaving are checked.
        left.pause().stop();
        shadowOf(app).clearStartedServices();
        // About a second of looper runs and sleeps gives the late responses time to arrive and be
        // handled.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent started;
        // Every start recorded afterwards is drained; none may target the compositor service.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals(AnimatorCompositorService.class.getName(), started.getComponent().getClassName());
        }
        left.destroy();
    }

    /** Runs the compositor service for each start request, as Android would. */
    private void runCompositor() {
        Intent request;
        // Requests are handled one by one, in the order they were recorded, until none is left.
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(AnimatorCompositorService.class, request).create().handleIntent();
        }
    }

    @Test
    public void drawerOpensTheScreensItNames() throws Exception {
        LocalWeatherActivity home = launch();
        home.findViewById(R.id.menu_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(home) instanceof au.com.garvilor.android.weatherzonefreeapp.about.AboutFragment);
        // Going back from the about page must restore the local weather fragment.
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(home) instanceof au.com.garvilor.android.weatherzonefreeapp.fragments.LocalWeatherFragment);

        home.findViewById(R.id.menu_notifications).performClick();
        // getNextStartedActivity takes each recorded start in turn, so the second assertion sees
        // the locations start, not the notifications one.
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.menu_locations).performClick();
        assertEquals(LocationListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onNavigattionChangeRequest(LocalWeatherActivity.NAV_REMOVE_ADVERTISING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(home) instanceof au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionsFragment);
    }

    @Test
    public void radarLightningLayerNeedsAProSubscription() throws Exception {
        // No user is stored by this test before the radar page opens.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(LocalWeatherActivity.EXTRA_SHOW_PAGE, LocalWeatherActivity.PAGE_RADAR);
        controller = Robolectric.buildActivity(LocalWeatherActivity.class, intent).setup();
        LocalWeatherActivity home = controller.get();
        home.findViewById(R.id.button_layers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.CheckBox lightning = null;
        android.view.ViewGroup menu = home.findViewById(R.id.menu_container);
        android.view.ViewGroup layers = (android.view.ViewGroup) menu.getChildAt(0);
        // The layer list is the menu container's first child. The lightning box is found by
        // comparing each checkbox's text with the string resource.
        for (int i = 0; i < layers.getChildCount(); i++) {
            View child = layers.getChildAt(i);
            if (child instanceof android.widget.CheckBox
                    && home.getString(R.string.radar_layer_lightning).contentEquals(((android.widget.CheckBox) child).getText())) {
                lightning = (android.widget.CheckBox) child;
            }
        }
        assertNotNull(lightning);
        lightning.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must leave the box unchecked and open the upgrade sheet under the
        // "ModalBottomSheet" tag.
        assertFalse(lightning.isChecked());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") instanceof UpgradeModelBottomSheetFragment);
    }

    @Test
    public void temperaturesFollowTheUnitSettingAfterARefresh() throws Exception {
        LocalWeatherActivity home = launch();
        await("local weather shown", () -> "24°".equals(text(home, R.id.obs_text_temperature)));
        UnitPreferences.setTemperatureUnits(app, R.string.pref_value_units_temp_farenheit);
        // The unit preference is changed first, then the refresh event is posted. The expected 76°
        // is 24.3 × 9/5 + 32 = 75.74, rounded.
        EventBus.getDefault().post(new RefreshHomeScreenFragmentsEvent(""));
        // 24.3 °C
        await("shown in Fahrenheit", () -> "76°".equals(text(home, R.id.obs_text_temperature)));
    }

    @Test
    public void comingBackToTheHomeShowsWhatChangedMeanwhile() throws Exception {
        LocalWeatherActivity home = launch();
        await("Sydney shown", () -> "24°".equals(text(home, R.id.obs_text_temperature)));
        home.findViewById(R.id.menu_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping and restarting on the about page must bring the local weather fragment back.
        controller.pause().stop().restart().resume();
        assertTrue(page(home) instanceof au.com.garvilor.android.weatherzonefreeapp.fragments.LocalWeatherFragment);

        // Units, and a login meanwhile: its refresh waits until the home is back
        home.findViewById(R.id.menu_units).performClick();
        // Each change below is made while the activity is stopped. The await after resume checks
        // that the home picks it up on return.
        controller.pause().stop();
        UnitPreferences.setTemperatureUnits(app, R.string.pref_value_units_temp_farenheit);
        LocalWeatherRefresher.getInstance(app).refresh();
        controller.restart().resume();
        await("shown in Fahrenheit", () -> "76°".equals(text(home, R.id.obs_text_temperature)));

        home.findViewById(R.id.menu_locations).performClick();
        controller.pause().stop();
        LocationPreferences.setCurrentlySelectedLocation(app, new Location("APLOC", "5594"));
        controller.restart().resume();
        await("Melbourne shown", () -> "Melbourne".equals(text(home, R.id.location_name)));

        // My location, with a fix near Hobart
        home.findViewById(R.id.menu_locations).performClick();
        controller.pause().stop();
        Location myLocation = new Location();
        // A follow-me location has no fixed code, so the stored last latitude and longitude decide
        // the place shown.
        myLocation.setFollowMe(true);
        LocationPreferences.setCurrentlySelectedLocation(app, myLocation);
        LocationPreferences.setLastLocationLatLon(app, new com.google.gson.Gson().fromJson("{latitude:-42.9,longitude:147.3}", Location.class));
        controller.restart().resume();
        await("Hobart shown", () -> "Hobart".equals(text(home, R.id.location_name)));
    }

    @Test
    public void logoutOnTheSubscriptionsPageKeepsItOpen() throws Exception {
        User user = new User();
        // A stored, non-ghost user is set before launch, so the subscriptions page offers the
        // logout button.
        user.setGhost(false);
        user.setUsername("jane@example.com");
        user.setFirstName("Jane");
        UserPreferences.setUser(app, user);
        LocalWeatherActivity home = launch();
        home.onNavigattionChangeRequest(LocalWeatherActivity.NAV_REMOVE_ADVERTISING);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(home) instanceof au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionsFragment);
        // After logout the page stays open and shows the login layout.
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_layout).getVisibility());
        home.getOnBackPressedDispatcher().onBackPressed();
        await("weather shown", () -> "Sydney".equals(text(home, R.id.location_name)));
    }

    @Test
    public void widgetTapShowsTheCalendarOfItsLocation() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(LocalWeatherActivity.EXTRA_LOCATION, new Location("APLOC", "3928"));
        controller = Robolectric.buildActivity(LocalWeatherActivity.class, intent).setup();
        LocalWeatherActivity home = controller.get();
        home.findViewById(R.id.nav_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View temperatures = home.findViewById(R.id.temperature_calendar);
        // Brisbane's second day; Sydney has no such day
        await("Brisbane's days", () -> drawnTexts(temperatures).contains("32°"));
    }

    @Test
    public void withoutALocationOrDataTheHomeSaysSo() throws Exception {
        // With no location stored, the home must show the location-not-selected message.
        LocationPreferences.setCurrentlySelectedLocation(app, null);
        LocalWeatherActivity home = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.location_not_selected), text(home, R.id.message));

        // The first activity and the server are stopped here, and the repository is reset. The
        // second launch then has a location but cannot fetch any data.
        controller.pause().stop().destroy();
        LocalWeatherServer.stop();
        GarvilorRepository.destroyInstance();
        LocationPreferences.setCurrentlySelectedLocation(app, new Location("APLOC", "5594"));
        LocalWeatherActivity offline = launch();
        await("no-data message", () -> home.getString(R.string.local_weather_not_available).equals(text(offline, R.id.message)));
        // An empty location name means no place was shown from earlier data.
        assertEquals("", text(offline, R.id.location_name));
    }
}
