/*
 * Robolectric tests of LocationReceiver answering a location poll for a notification instead of a
 * widget. receive sends the intent to the receiver with appWidgetId -100, then idles the main
 * looper so the broadcast is delivered. For notification 2, a fix must be cached as location 3928.
 * It must also start NotificationService with the morning update action and no request for a new
 * fix. An error for notification 9 must start no service and cache nothing.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationLocationReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void receive(Intent result) {
        // setClass sends the broadcast straight to the receiver, and -100 as the widget id marks
        // the result as a notification's.
        app.sendBroadcast(result.setClass(app, LocationReceiver.class).putExtra("appWidgetId", -100));
        // The broadcast is handled on the main looper, so idling runs it before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesTheFixAndRebuildsTheNotificationWithoutAnotherFix() throws Exception {
        Location fix = new Location("gps");
        fix.setLatitude(-27.47);
        fix.setLongitude(153.02);
        receive(new Intent().putExtra("com.commonsware.cwac.locpoll.EXTRA_LOCATION", fix).putExtra("notificationId", 2));

        // The cache holds a location whose code is 3928, resolved from the coordinates of the fix.
        assertEquals("3928", CacheProvider.getInstance().getMostRecentCurrentLocation(app, app.getContentResolver()).getCode());
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.services.NotificationService", update.getComponent().getClassName());
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.notifications.update.morning", update.getAction());
        // The default is true, so this passes only if the extra is set to false.
        assertFalse(update.getBooleanExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location", true));
    }

    @Test
    public void unknownNotificationsAreLeftAlone() throws Exception {
        receive(new Intent().putExtra("com.commonsware.cwac.locpoll.EXTRA_ERROR", "no fix").putExtra("notificationId", 9));

        // Notification id 9 is not one the receiver acts on, so no service is started.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(CacheProvider.getInstance().getMostRecentCurrentLocation(app, app.getContentResolver()));
    }
}
