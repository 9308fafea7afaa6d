/*
 * Tests the repository singleton, which combines the remote and local data sources and answers
 * through callbacks on the main looper. Result collects each answer and drives the looper until it
 * arrives. setUp starts the local server and rebuilds the singleton. tearDown stops the server and
 * resets the static Injection.extraParam and Joda's clock, which some tests change. A few tests
 * replace the server with a loopback HttpServer from serviceAnswering to feed unreadable or empty
 * bodies.
 */
package au.com.garvilor.weatherzonewebservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import au.com.garvilor.weatherzonewebservice.local.GarvilorLocalDataSource;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.remote.GarvilorRemoteDataSource;

import data.source.remote.repository.SkiDataLoader;

import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GarvilorRepositoryTest {
    private Application app;
    private GarvilorDataSource repository;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        // getInstance returns an existing instance if there is one, so destroying first gives each
        // test a repository wired to this test's sources.
        GarvilorRepository.destroyInstance();
        repository = GarvilorRepository.getInstance(GarvilorRemoteDataSource.getInstance(), GarvilorLocalDataSource.getInstance(app));
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
        // extraParam is static and the clock is global, so both must be reset or later tests would
        // inherit them.
        Injection.extraParam = null;
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Waits on the main looper until the repository answers. */
    static class Result implements GarvilorDataSource.LocalWeatherCallback {
        /**
         * Stays null when the repository reports not available, so tests can tell "answered, no
         * data" from a real answer.
         */
        LocalWeather weather;
        boolean answered;

        @Override
        public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
            weather = localWeather;
            answered = true;
        }

        @Override
        public void onLocalWeatherNotAvailable() {
            answered = true;
        }

        @Override
        public void onNetworkRequestStarted() {
        }

        @Override
        public void onNetworkRequestFinished() {
        }

        /**
         * Up to 500 polls 10 ms apart, about 5 seconds. The assertion fails a silent repository
         * with "no answer" instead of letting a later null check mislead.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !answered; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", answered);
            return this;
        }
    }

    @Test
    public void fetchesLocalWeatherFromTheServiceAndCachesIt() throws Exception {
        Location sydney = new Location("APLOC", "624");
        Result result = new Result();
        repository.getLocalWeather(result, 26, sydney, "24");
        LocalWeather weather = result.await().weather;

        assertEquals("Sydney", weather.getName());
        // Counts and temperature match the local server's canned data for location 624.
        assertEquals(15, weather.getForecasts().size());
        assertEquals(24.3, weather.getCurrent().getTemperature(), 0.01);
        assertEquals(48, weather.getPartDayForecasts().getForecasts().size());

        // with the service gone, the repository answers from its cache
        LocalWeatherServer.stop();
        Result cached = new Result();
        // Same request as above. It can only be answered from what the first call cached, because
        // the server is stopped.
        repository.getLocalWeather(cached, 26, sydney, "24");
        assertEquals("Sydney", cached.await().weather.getName());
    }

    @Test
    public void widgetRequestSendsRolloverAndLanguageInTheirPlaces() throws Exception {
        // Static, so tearDown clears it.
        Injection.extraParam = "en";
        Result result = new Result();
        repository.getLocalWeather(result, 9, new Location("APLOC", "5594"), "24");
        LocalWeather weather = result.await().weather;

        assertNotNull("the service refused the widget request", weather);
        assertEquals(7, weather.getForecasts().size());
        // The first forecast's day of month must match today's day in the Melbourne zone.
        assertEquals(new DateTime(DateTimeZone.forID("Australia/Melbourne")).getDayOfMonth(),
                weather.getLocalForecast(0).getDate().getDayOfMonth());
    }

    @Test
    public void widgetDaysRollOverAtTheChosenHourWithThatDaysSunrise() throws Exception {
        DateTimeZone perth = DateTimeZone.forID("Australia/Perth");
        Location location = new Location("APLOC", "13896");
        // The clock is fixed at 03:40 Perth time on day 14. With rollover "0" the first forecast
        // stays day 14.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 3, 40, perth).getMillis());
        Result midnight = new Result();
        repository.getLocalWeather(midnight, 9, location, "0");
        assertEquals(14, midnight.await().weather.getLocalForecast(0).getDate().getDayOfMonth());

        // At 19:00 with rollover "18" the hour is past the rollover, so the first forecast moves
        // to day 15 and carries day 15's sunrise, 05:08 Perth time.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 19, 0, perth).getMillis());
        Result evening = new Result();
        repository.getLocalWeather(evening, 9, location, "18");
        Forecast first = evening.await().weather.getLocalForecast(0);
        assertEquals(15, first.getDate().getDayOfMonth());
        // withZone is needed because Joda DateTime equality also compares the zone, not only the
        // instant.
        assertEquals(new DateTime(2026, 12, 15, 5, 8, perth), first.getSunrise().withZone(perth));
    }

    @Test
    public void marineWindRequestIsAnswered() throws Exception {
        Result result = new Result();
        repository.getMarineWinds(result, GarvilorDataSource.REQUEST_TYPE_MARINE_WINDS, new Location("APLOC", "624"), "0");
        assertEquals("Sydney", result.await().weather.getName());
    }

    @Test
    public void unknownLocationIsNotAvailable() throws Exception {
        Result result = new Result();
        // Location code "0" is unknown, so the callback must fire with null weather rather than
        // not at all.
        repository.getLocalWeather(result, 0, new Location("APLOC", "0"), "24");
        assertNull(result.await().weather);
        assertTrue(result.answered);
    }

    @Test
    public void unsignedRequestsAreRefusedAndReportedNotAvailable() throws Exception {
        // With the wrong password the server refuses the request and the repository reports not
        // available.
        WebServiceAuthentication.getInstance().setPassword("wrong");
        Result result = new Result();
        repository.getLocalWeather(result, 0, new Location("APLOC", "624"), "24");
        assertNull(result.await().weather);
    }

    @Test
    public void snowScreenLoadsAResortsSnowReport() throws Exception {
        Result result = new Result();
        // The ski loader answers through the same callback type, so Result serves it too.
        new SkiDataLoader(app).loadForCode(result, "SN02");
        LocalWeather weather = result.await().weather;
        assertEquals("Thredbo", weather.getName());
        assertEquals(8, weather.getForecasts().size());
    }

    @Test
    public void unreadableAnswerIsReportedNotAvailable() throws Exception {
        // a service that answers every request with something that isn't JSON
        HttpServer garbage = serviceAnswering("<html>maintenance</html>");
        try {
            Result result = new Result();
            repository.getLocalWeather(result, 0, new Location("APLOC", "624"), "24");
            assertNull(result.await().weather);
        } finally {
            garbage.stop(0);
        }
    }

    @Test
    public void emptyAlpineForecastIsReportedNotAvailable() throws Exception {
        // An empty body is sent with no content at all; see serviceAnswering.
        HttpServer empty = serviceAnswering("");
        try {
            Result result = new Result();
            // A null resort code, combined with an empty answer, must still produce a
            // not-available callback.
            new SkiDataLoader(app).loadForCode(result, null);
            assertNull(result.await().weather);
        } finally {
            empty.stop(0);
        }
    }

    /** A loopback service that answers every request with this body (none when empty), with the app pointed at it. */
    private HttpServer serviceAnswering(String text) throws IOException {
        // Port 0 lets the OS pick a free port, read back through getAddress(). The caller must
        // stop the server, as the tests do in finally.
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the stored base URL at this server. WebServiceSettings.apply then makes the app
        // use the new value.
        app.getSharedPreferences(WebServiceSettings.PREFERENCES, 0).edit()
                .putString(WebServiceSettings.KEY_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        WebServiceSettings.apply(app);
        return server;
    }
}
