/*
 * Sends location broadcasts to LocationReceiver with the extras of the location-polling library
 * and checks the current location the cache then holds. A fix, or the last known fix when the
 * provider reports an error, is matched to a location code and saved with its time; when the
 * broadcast names a widget id, an update_data broadcast carrying that id follows. An error without
 * any fix stores nothing.
 */
package au.com.garvilor.android.weatherzonelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Location fix(double lat, double lon) {
        // Only latitude and longitude are set; the provider name is just a label.
        Location location = new Location("network");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void storesTheNearestLocationAndRefreshesTheWidget() throws Exception {
        app.sendBroadcast(new Intent(app, LocationReceiver.class)
                .putExtra("com.commonsware.cwac.locpoll.EXTRA_LOCATION", fix(-33.87, 151.21))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 12));
        // Delivers the broadcast, which Robolectric queues on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        GarvilorLocation current = CacheProvider.getInstance().getMostRecentCurrentLocation(app, app.getContentResolver());
        // The fix is stored under the code 624, with a time inside the last minute.
        assertEquals("624", current.getCode());
        assertTrue(current.getCurrentLocationTime().getTimeInMillis() > System.currentTimeMillis() - 60000);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The refresh request is the last broadcast recorded.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_data", update.getAction());
        // The widget id from the incoming broadcast is passed through.
        assertEquals(12, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void fallsBackToTheLastKnownFixOnAProviderError() throws Exception {
        app.sendBroadcast(new Intent(app, LocationReceiver.class)
                .putExtra("com.commonsware.cwac.locpoll.EXTRA_ERROR", "timeout")
                .putExtra("com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN", fix(-37.81, 144.96)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5594", CacheProvider.getInstance().getMostRecentCurrentLocation(app, app.getContentResolver()).getCode());
        // Each recorded broadcast names a component, so no implicit broadcast went out; no widget
        // id was given here.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertTrue("no widget named, none refreshed", i.getComponent() != null);
        }
    }

    @Test
    public void storesNothingWithoutAFix() throws Exception {
        app.sendBroadcast(new Intent(app, LocationReceiver.class)
                .putExtra("com.commonsware.cwac.locpoll.EXTRA_ERROR", "no provider"));
        shadowOf(Looper.getMainLooper()).idle();

        // An error with no fix leaves no current location, so the lookup returns null.
        assertNull(CacheProvider.getInstance().getMostRecentCurrentLocation(app, app.getContentResolver()));
    }
}
