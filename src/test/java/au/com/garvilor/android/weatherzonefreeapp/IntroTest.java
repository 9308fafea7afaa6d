/*
 * Walks the first-run intro through its screens against the local weather server. Robolectric only
 * records the activities that get started, so each next screen is built by hand from the intent
 * the previous one started, and next checks that intent's class. tap finds a shown TextView by the
 * text of a string resource and clicks it, idling the main looper before and after. One test
 * grants location permission during the walk; the other grants it beforehand and expects the
 * location step to be skipped.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.garvilor.android.weatherzonefreeapp.prefs.IntroPrefs;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.services.RegisterLocationUpdateService;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.GarvilorRepository;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        // Drops the repository singleton so this test builds a fresh one instead of reusing state
        // from an earlier test.
        GarvilorRepository.destroyInstance();
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    /**
     * Depth-first search that returns the first matching TextView, or null. isShown requires the
     * view and all its ancestors to be visible, so hidden pages of the intro do not match.
     * contentEquals compares against any CharSequence, so styled text matches too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(Activity activity, int text) {
        shadowOf(Looper.getMainLooper()).idle();
        View button = findText(activity.getWindow().getDecorView(), app.getString(text));
        assertTrue("no " + app.getString(text), button != null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next recorded started intent, so consecutive calls see successive starts; a
        // missing start fails with a NullPointerException at getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunWalksTheIntroToTheHome() {
        LocalWeatherActivity home = Robolectric.buildActivity(LocalWeatherActivity.class).setup().get();
        // Three "next" taps and one "get started" tap take the intro from its first page to its
        // last.
        tap(home, R.string.intro_next);
        tap(home, R.string.intro_next);
        tap(home, R.string.intro_next);
        tap(home, R.string.intro_get_started);
        assertTrue(home.isFinishing());
        assertFalse(IntroPrefs.isFirstRun(app));

        IntroLocationActivity location = Robolectric.buildActivity(IntroLocationActivity.class,
                next(home, IntroLocationActivity.class)).setup().get();
        location.findViewById(R.id.button_my_location).performClick();
        // Pressing "my location" must first request fine location permission.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand because Robolectric does not answer permission requests.
        // The permission is granted in the shadow first so any check inside also passes, and 0 is
        // PERMISSION_GRANTED.
        location.onRequestPermissionsResult(shadowOf(location).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(LocationPreferences.isCurrentlySelectedLocationFollowMe(app));
        // Choosing "my location" both marks the selection as follow-me and starts the location
        // update service.
        assertEquals(RegisterLocationUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        IntroNotificationSettingsActivity notifications = Robolectric.buildActivity(IntroNotificationSettingsActivity.class,
                next(location, IntroNotificationSettingsActivity.class)).setup().get();
        notifications.findViewById(R.id.btn_close).performClick();
        assertTrue(notifications.isFinishing());

        LocalWeatherActivity newHome = Robolectric.buildActivity(LocalWeatherActivity.class,
                next(notifications, LocalWeatherActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt home no longer shows the intro's "next" button, since the first run has
        // ended.
        assertTrue(findText(newHome.getWindow().getDecorView(), app.getString(R.string.intro_next)) == null);
        assertFalse(newHome.isFinishing());
    }

    @Test
    public void withLocationPermissionTheIntroEndsOnAHomeThatFollowsMyLocation() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Seeds a last known position so the home can show a place without a live fix; the test
        // expects it to end as Hobart.
        LocationPreferences.setLastLocationLatLon(app, new com.google.gson.Gson().fromJson("{latitude:-42.9,longitude:147.3}", Location.class));
        LocalWeatherActivity home = Robolectric.buildActivity(LocalWeatherActivity.class).setup().get();
        tap(home, R.string.intro_next);
        tap(home, R.string.intro_next);
        tap(home, R.string.intro_next);
        tap(home, R.string.intro_get_started);
        IntroNotificationSettingsActivity notifications = Robolectric.buildActivity(IntroNotificationSettingsActivity.class,
                next(home, IntroNotificationSettingsActivity.class)).setup().get();
        notifications.findViewById(R.id.btn_close).performClick();
        LocalWeatherActivity newHome = Robolectric.buildActivity(LocalWeatherActivity.class,
                next(notifications, LocalWeatherActivity.class)).setup().get();
        // Polls through HomeScreenTest.await until the home's location name reads Hobart.
        HomeScreenTest.await("Hobart shown", () -> "Hobart".contentEquals(((TextView) newHome.findViewById(R.id.location_name)).getText()));
    }
}
