/*
 * Drives the alerts status screen and its background services under Robolectric, and checks what
 * the shared WeatherApi singleton records as received. The setup registers an account and idles
 * the main looper, so every test starts signed in. Each test reads the count of received locations
 * or tokens before acting and then compares against that count plus the expected additions, so the
 * assertions hold whether or not the lists already have entries. Services the screen starts are
 * only queued on the shadow application. The tests pull them off that queue and run them by hand
 * with Robolectric's service builders.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.LocationResult;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.bcc.api.BccUpdateGcmTokenService;
import au.com.garvilor.android.weatherzonefreeapp.bcc.locations.BccModifyLocationIntentService;
import au.com.garvilor.android.weatherzonefreeapp.bcc.locations.BccRegisterLocationUpdateService;
import au.com.garvilor.android.weatherzonefreeapp.bcc.status.BccStatusActivity;
import bccapi.LanguageSettings;
import bccapi.WeatherApi;
import utils.AppPreferences;

/** The status screen's switches, the location services and the push-token service. */
@RunWith(RobolectricTestRunner.class)
public class BccServicesTest {
    /**
     * Robolectric's application, whose shadow queues the services and activities the code under
     * test starts instead of running them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Both callbacks are empty. The tests depend only on the singleton being signed in
        // afterwards, which signedInAccount reads back.
        WeatherApi.getInstance().register("Ann", "Lee", "ann@example.com", "secret123", new WeatherApi.Callback() {
            @Override
            public void onSuccess(WeatherApi.Account account) {
            }

            @Override
            public void onError(int code, String description) {
            }
        });
        // Runs whatever the registration posted to the main looper, so the sign-in has finished
        // before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops started-service intents until one targets the given class, and returns null once the
     * queue is empty. Intents for other classes are consumed along the way, so a later call cannot
     * find them.
     */
    private Intent nextStartedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The one-element array lets the anonymous callback hand back a value. The result stays null
     * if onError runs or nothing is delivered, which is how the logout test sees that no one is
     * signed in.
     */
    private static WeatherApi.Account signedInAccount() {
        final WeatherApi.Account[] account = new WeatherApi.Account[1];
        WeatherApi.getInstance().getStatus(new WeatherApi.Callback() {
            @Override
            public void onSuccess(WeatherApi.Account signedIn) {
                account[0] = signedIn;
            }

            @Override
            public void onError(int code, String description) {
            }
        });
        // The status callback only runs once the main looper is idled, so the array is read after
        // this line.
        shadowOf(Looper.getMainLooper()).idle();
        return account[0];
    }

    /**
     * Builds a fix with only latitude and longitude set, for feeding the location services.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The push warning starts hidden. Clicking the my-location switch turns location updates on
     * and queues the register service with the start action. A simulated fused delivery to the
     * modify service then adds exactly one entry, written as the email, a space, then "lat,lon".
     */
    @Test
    public void myLocationSwitchStartsUpdatesAndTheFixIsSent() {
        BccStatusActivity status = Robolectric.buildActivity(BccStatusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, status.findViewById(R.id.text_warning_disable_push).getVisibility());

        status.findViewById(R.id.switch_my_location).performClick();
        assertTrue(LanguageSettings.getInstance().isLocationUpdatesEnabled());
        Intent start = nextStartedService(BccRegisterLocationUpdateService.class);
        assertEquals("au.com.garvilor.android.v5.services.action.start_background_updates", start.getAction());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which runs the
        // registration that the start intent asks for.
        Robolectric.buildService(BccRegisterLocationUpdateService.class, start).create().startCommand(0, 1);

        // What fused location delivers to the pending intent the service registers
        Intent update = new Intent(app, BccModifyLocationIntentService.class)
                .setAction("au.com.garvilor.android.v5.services.action.modify_location")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location(-27.47, 153.02))));
        // Baseline count, so the new entry is expected at index sent.
        int sent = WeatherApi.getInstance().getReceivedLocations().length();
        Robolectric.buildIntentService(BccModifyLocationIntentService.class, update).create().handleIntent();

        JSONArray locations = WeatherApi.getInstance().getReceivedLocations();
        assertEquals(sent + 1, locations.length());
        assertEquals("ann@example.com -27.47,153.02", locations.optString(sent));
    }

    /**
     * Feeds three fixes, where the second repeats the first. Only two entries are expected: the
     * first fix and the changed third, so the third lands at index sent + 1.
     */
    @Test
    public void onlyAChangedLocationIsSent() {
        int sent = WeatherApi.getInstance().getReceivedLocations().length();
        for (Location fix : new Location[]{location(-33.86, 151.2), location(-33.86, 151.2), location(-33.87, 151.2)}) {
            // startWithLocation only queues an intent; nextStartedService fetches it so it can be
            // handled on this thread.
            BccModifyLocationIntentService.startWithLocation(app, fix);
            Intent intent = nextStartedService(BccModifyLocationIntentService.class);
            Robolectric.buildIntentService(BccModifyLocationIntentService.class, intent).create().handleIntent();
        }
        JSONArray locations = WeatherApi.getInstance().getReceivedLocations();
        assertEquals(sent + 2, locations.length());
        assertEquals("ann@example.com -33.87,151.2", locations.optString(sent + 1));
    }

    /**
     * Location updates start on. Turning address alerts off alone leaves the warning hidden.
     * Clicking the my-location description then turns location updates off too, which queues the
     * stop action, shows the warning and leaves the account with address alerts off.
     */
    @Test
    public void switchingBothAlertsOffStopsUpdatesAndWarns() {
        LanguageSettings.getInstance().setLocationUpdatesEnabled(true);
        BccStatusActivity status = Robolectric.buildActivity(BccStatusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        status.findViewById(R.id.switch_my_addresses).performClick();
        assertEquals(View.GONE, status.findViewById(R.id.text_warning_disable_push).getVisibility());
        status.findViewById(R.id.text_description_my_location).performClick();

        assertFalse(LanguageSettings.getInstance().isLocationUpdatesEnabled());
        Intent stop = nextStartedService(BccRegisterLocationUpdateService.class);
        assertEquals("au.com.garvilor.android.v5.services.action.stop_background_updates", stop.getAction());
        assertEquals(View.VISIBLE, status.findViewById(R.id.text_warning_disable_push).getVisibility());
        assertFalse(signedInAccount().addressAlertsEnabled);
    }

    @Test
    public void statusScreenSendsThePushToken() {
        // commit() writes synchronously, so the token is stored before the activity reads it
        // during setup.
        app.getSharedPreferences(AppPreferences.ACCOUNT_STORE, Context.MODE_PRIVATE).edit()
                .putString("GcmToken", "token-42").commit();
        int sent = WeatherApi.getInstance().getReceivedTokens().length();

        // Opening the screen queues the token service, which sends the email and the stored token
        // separated by a space.
        Robolectric.buildActivity(BccStatusActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStartedService(BccUpdateGcmTokenService.class);
        assertNotNull(intent);
        Robolectric.buildIntentService(BccUpdateGcmTokenService.class, intent).create().handleIntent();

        JSONArray tokens = WeatherApi.getInstance().getReceivedTokens();
        assertEquals(sent + 1, tokens.length());
        assertEquals("ann@example.com token-42", tokens.optString(sent));
    }

    /**
     * With no token stored, running the service adds nothing to the received tokens.
     */
    @Test
    public void noTokenIsSentBeforeOneIsStored() {
        int sent = WeatherApi.getInstance().getReceivedTokens().length();
        BccUpdateGcmTokenService.requestTokenUpdate(app);
        Intent intent = nextStartedService(BccUpdateGcmTokenService.class);
        Robolectric.buildIntentService(BccUpdateGcmTokenService.class, intent).create().handleIntent();
        assertEquals(sent, WeatherApi.getInstance().getReceivedTokens().length());
    }

    /**
     * Logout signs out (signedInAccount returns null), starts the login activity and finishes the
     * status screen.
     */
    @Test
    public void logoutSignsOutAndReturnsToLogin() {
        BccStatusActivity status = Robolectric.buildActivity(BccStatusActivity.class).setup().get();
        status.findViewById(R.id.btn_logout).performClick();

        assertNull(signedInAccount());
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.bcc.login.BccLoginActivity",
                shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        assertTrue(status.isFinishing());
    }
}
