/*
 * Tests of the app's intent service, run synchronously against the local weather server, which
 * setUp starts and tearDown stops. Each test sends one intent through fetch, then checks what
 * landed in the cache provider and content URIs and the order of broadcasts the shadow application
 * recorded. Some tests stop the server or redirect the stored base URL partway through to force
 * failures or cache hits.
 */
package au.com.garvilor.android.weatherzonelib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.WeatherData;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.android.weatherzonelib.util.Utils;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GarvilorServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    private static GarvilorLocation sydney() {
        return new GarvilorLocation("APLOC", "624", "Sydney", "NSW", "2000", "AU", "Australia");
    }

    /**
     * Puts the action, location and widget id under the keys the service reads. Robolectric builds
     * the service so onCreate runs, then onHandleIntent is called directly on the test thread. All
     * work and broadcasts are finished before fetch returns.
     */
    private void fetch(int action, GarvilorLocation location, int widgetId) {
        Intent intent = new Intent(app, GarvilorService.class)
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_ACTION", action)
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", location)
                .putExtra("appWidgetId", widgetId);
        GarvilorService service = Robolectric.buildIntentService(GarvilorService.class, intent).create().get();
        service.onHandleIntent(intent);
        service.onDestroy();
    }

    /**
     * The list grows across the whole test, so index 0 is the first broadcast the test caused.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void fillsTheCacheFromTheXmlService() {
        fetch(GarvilorService.ACTION_GET_WEATHER_DATA, sydney(), 7);

        WeatherData data = CacheProvider.getInstance().getWeatherData(app, sydney());
        // Expected values come from the local server's canned answer for location 624.
        assertEquals(24.3f, data.getConditionsList().get(0).getTempC(), 0.01f);
        assertEquals("Sunny.", data.getForecasts().get(0).getPrecis());
        assertEquals(26, data.getForecasts().get(0).getTempMaxC());
        assertNotNull(data.getForecasts().get(0).getSunriseTime());
        // Warnings and radar rows are looked up by appending "APLOC/624" to their base URIs.
        try (Cursor warnings = app.getContentResolver().query(Uri.withAppendedPath(Utils.getWarningUri(app), "APLOC/624"), null, null, null, null)) {
            assertEquals(1, warnings.getCount());
        }
        try (Cursor radar = app.getContentResolver().query(Uri.withAppendedPath(Utils.getRadarUri(app), "APLOC/624"), null, null, null, null)) {
            assertTrue(radar.moveToFirst());
            assertEquals("624", radar.getString(radar.getColumnIndex("loc_code_related")));
        }
        // The data update broadcast must come before the completion broadcast.
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_data", broadcasts().get(0).getAction());
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_complete", broadcasts().get(1).getAction());
    }

    @Test
    public void storesTheLastDayOfObservations() {
        fetch(GarvilorService.ACTION_GET_HISTORICAL_OBS, sydney(), 0);

        try (Cursor c = app.getContentResolver().query(Utils.getHistoricalObsUri(app), null, "loc_code=?", new String[]{"624"}, null)) {
            assertEquals(24, c.getCount());
        }
        // Checks the last broadcast, since others may be sent before completion.
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_historical_complete",
                broadcasts().get(broadcasts().size() - 1).getAction());
    }

    @Test
    public void asksTheWidgetToRetryWhenTheServiceFails() {
        // Location code 99999 has no data on the local server, so the request fails.
        GarvilorLocation unknown = new GarvilorLocation("APLOC", "99999", "Nowhere", "NSW", "2999", "AU", "Australia");
        fetch(GarvilorService.ACTION_GET_WEATHER_DATA, unknown, 7);

        Intent failed = broadcasts().get(0);
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_failed", failed.getAction());
        // The failure broadcast must echo widget id 7 and carry a retry count of 0. A default of
        // -1 makes a missing extra show up as a failed assertion.
        assertEquals(7, failed.getIntExtra("appWidgetId", 0));
        assertEquals(0, failed.getIntExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", -1));
    }

    @Test
    public void treatsAnAnswerThatIsNotXmlAsAFailure() {
        // Appends /maplayers/ to the base URL stored in the "web_service" preferences, so the
        // service's requests land where the answer is not XML. commit() writes synchronously
        // before fetch runs.
        String base = app.getSharedPreferences("web_service", 0).getString("base_url", null);
        app.getSharedPreferences("web_service", 0).edit().putString("base_url", base + "/maplayers/").commit();

        fetch(GarvilorService.ACTION_GET_WEATHER_DATA, sydney(), 7);

        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_failed", broadcasts().get(0).getAction());
        // A failed parse must leave no weather entry in the cache.
        assertEquals(null, CacheProvider.getInstance().getWeatherData(app, sydney()));
    }

    @Test
    public void doesNotFetchAgainWithinThreeMinutes() {
        fetch(GarvilorService.ACTION_GET_WEATHER_DATA, sydney(), 7);
        // With the server gone, only a cached answer can make the second fetch succeed.
        LocalWeatherServer.stop();
        // Marks where the second fetch's broadcasts begin in the cumulative list.
        int before = broadcasts().size();

        fetch(GarvilorService.ACTION_GET_WEATHER_DATA, sydney(), 7);

        List<Intent> later = broadcasts().subList(before, broadcasts().size());
        // Exactly one broadcast, update_complete, shows the second request was answered without
        // reaching the stopped server.
        assertEquals(1, later.size());
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.action.update_complete", later.get(0).getAction());
        for (Intent i : later) {
            assertFalse(i.getAction().endsWith("update_failed"));
        }
    }
}
