/*
 * Checks the location services: ModifyLocationIntentService storing a fix as LocationPreferences'
 * last location, and RegisterLocationUpdateService being asked to start or stop background updates
 * depending on whether the chosen location follows the device. Services are created by
 * Robolectric, and their intent handler is called directly on the test thread. Intents the code
 * starts are taken from the shadow application's queue.
 */
package au.com.garvilor.android.weatherzonefreeapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fix with only latitude and longitude set.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /**
     * create() runs onCreate first; onHandleIntent is then called synchronously so the stored
     * result is visible at once.
     */
    private void handle(Intent intent) {
        ModifyLocationIntentService service = Robolectric.buildIntentService(ModifyLocationIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void storesTheNewestFusedFix() {
        // The delivery carries two fixes, and only the last one, -33.87 and 151.21, ends up
        // stored.
        Intent delivery = new Intent(app, ModifyLocationIntentService.class)
                .setAction("au.com.garvilor.android.v5.services.action.modify_location")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Arrays.asList(fix(-33.0, 151.0), fix(-33.87, 151.21))));

        handle(delivery);

        assertEquals(-33.87, LocationPreferences.getLastLocationLatLon(app).getLatitude(), 1e-6);
        assertEquals(151.21, LocationPreferences.getLastLocationLatLon(app).getLongitude(), 1e-6);
    }

    @Test
    public void storesAnExplicitFixAndIgnoresOtherActions() {
        // An intent with any other action is ignored even when it carries a fix in the location
        // extra, so no last location is stored.
        handle(new Intent(app, ModifyLocationIntentService.class).setAction("other")
                .putExtra("au.com.garvilor.android.v5.services.extras.location", fix(-37.81, 144.96)));
        assertNull(LocationPreferences.getLastLocationLatLon(app));

        // startActionModifyLocation queues an intent with the modify action and the fix in the
        // extra, and handling it stores -37.81.
        ModifyLocationIntentService.startActionModifyLocation(app, fix(-37.81, 144.96));
        handle(shadowOf(app).getNextStartedService());

        assertEquals(-37.81, LocationPreferences.getLastLocationLatLon(app).getLatitude(), 1e-6);
    }

    @Test
    public void backgroundUpdatesRunOnlyWhileTheLocationFollowsTheDevice() {
        // With no location chosen, the call queues a single intent with the stop action, and
        // nothing else is queued.
        RegisterLocationUpdateService.startOrStopBackgroundUpdates(app);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(RegisterLocationUpdateService.ACTION_STOP_BACKGROUND_UPDATES, stop.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // Once a follow-me location is chosen, the same call queues the start action, addressed to
        // RegisterLocationUpdateService.
        LocationPreferences.setCurrentlySelectedLocation(app, new Gson().fromJson("{\"followMe\":true}",
                au.com.garvilor.weatherzonewebservice.model.Location.class));
        RegisterLocationUpdateService.startOrStopBackgroundUpdates(app);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegisterLocationUpdateService.ACTION_START_BACKGROUND_UPDATES, start.getAction());
        assertEquals(RegisterLocationUpdateService.class.getName(), start.getComponent().getClassName());
    }
}
