/*
 * Runs the notification service against the local weather server and checks what it posts through
 * the notification manager. Each test stores a location and notification preferences, sends an
 * intent with a morning or evening action through run, then reads the title and text from the
 * posted notification's extras. The local server is started before each test and stopped after it,
 * so the service's requests go to it.
 */
package au.com.garvilor.android.weatherzonefreeapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationStore;
import au.com.garvilor.android.weatherzonelib.model.RecentLocation;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;

    @Before
    public void setUp() {
        // The local server is started with the application, so the application is fetched first.
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    /** Runs the service on a worker thread, as IntentService does, while the main looper delivers Volley's answers. */
    private void run(Intent intent) throws Exception {
        // create() runs the service's onCreate so it has a context; its intent handler is then
        // called by hand rather than through a start command.
        NotificationService service = Robolectric.buildIntentService(NotificationService.class, intent).create().get();
        // The handler runs off the test thread so this thread stays free to run the main looper
        // that Volley delivers its answers on.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // Idling and then joining for at most 20 ms, in turn, keeps delivering posted answers
        // until the worker ends; joining without idling would leave any answer the worker waits
        // for undelivered.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
    }

    @Test
    public void morningNotificationShowsTheForecastAtTheCurrentLocation() throws Exception {
        // Gives the service a recent location with code 624, flagged true, for the
        // current-location setting below.
        CacheProvider.getInstance().updateRecentLocation(app, new RecentLocation("APLOC", "624", true));
        // commit() writes synchronously, so the preferences are in place before the worker thread
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NotificationType", "morning")
                .putBoolean("NotificationsUseCurrentLocation", true).commit();

        run(new Intent(app, NotificationService.class)
                .setAction("au.com.garvilor.android.weatherzonefreeapp.notifications.update.morning"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The morning notification is expected under id 2.
        Notification posted = shadowOf(manager).getNotification(2);
        String title = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        String text = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The title starts with the place name, a bullet (U+2022) and the temperature from the
        // local server; the message argument prints the actual title on failure.
        assertTrue(title, title.startsWith("Sydney \u2022 24"));
        assertTrue(text, text.contains("Sunny."));
        // Exactly one notification is posted, so the run shows nothing besides the forecast.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void eveningNotificationUsesTheChosenLocation() throws Exception {
        GarvilorLocation sydney = new GarvilorLocation();
        sydney.setType("APLOC");
        sydney.setCode("624");
        sydney.setName("Sydney");
        sydney.setPostcode("2000");
        // Here the location comes from the notifications location store, and the current-location
        // preference is left unset.
        LocationStore.getInstance().setNotificationsLocation(app, sydney);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NotificationType", "morningevening").commit();

        run(new Intent(app, NotificationService.class)
                .setAction("au.com.garvilor.android.weatherzonefreeapp.notifications.update.evening"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The evening notification is expected under id 3.
        String title = String.valueOf(shadowOf(manager).getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, title.startsWith("Sydney \u2022 24"));
    }
}
