/*
 * Robolectric tests of the radar fragment, run against the local weather server. Each test shows
 * the fragment in a bare activity through show(). It then polls the main looper with await until
 * frames or a toast appear, and checks the fragment's fields, its views and the radar frames
 * content provider. tearDown stops the server after every test, so each test starts its own or,
 * for the error case, starts and stops it before the fragment asks.
 */
package au.com.garvilor.android.weatherzonelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import au.com.garvilor.android.weatherzonelib.R;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.Radar;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InteractiveRadarFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers fake filesystem numbers for the cache directory: 100000 blocks, with 50000
        // free and 50000 available. Code that checks free space under Robolectric then sees room
        // to store frames.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    /**
     * Polls at most 200 times, 50 ms apart, so about 10 seconds. It never fails on timeout; the
     * caller's assertions do. Work finished on other threads is posted to the paused main looper
     * and runs only when that looper is idled, which is why each round idles it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs whatever was posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds the cache with a radar whose related location is code 624, so the fragment can find a
     * radar for the Sydney location passed in its arguments.
     */
    private InteractiveRadarFragment show() {
        Radar radar = new Radar();
        radar.setRelatedLocationCode("624");
        radar.setRelatedLocationName("Sydney");
        CacheProvider.getInstance().updateRadarEntry(app, radar, "APLOC", "624");
        Bundle args = new Bundle();
        args.putParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION",
                new GarvilorLocation("APLOC", "624", "Sydney", "NSW", "2000", "AU", "Australia"));
        InteractiveRadarFragment fragment = new InteractiveRadarFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is non-null as soon as
        // show() returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void loadsAndAnimatesTheNewestFrames() throws Exception {
        LocalWeatherServer.start(app);
        InteractiveRadarFragment fragment = show();

        await(() -> fragment.mRadarFrames != null && fragment.mRadarFrames.size() > 0);

        // Six is the frame count the local server's canned data yields; the provider must hold the
        // same six rows for radar_code 624.
        assertEquals(6, fragment.mRadarFrames.size());
        assertFalse(fragment.animationPaused);
        assertTrue(((TextView) fragment.getView().findViewById(R.id.radar_timestamp)).getText().length() > 0);
        try (Cursor c = app.getContentResolver().query(Utils.getRadarFramesUri(app), null, "radar_code=?", new String[]{"624"}, null)) {
            assertEquals(6, c.getCount());
        }
    }

    @Test
    public void hidesTheProgressAndKeepsPlayingPastTheFirstFrame() throws Exception {
        LocalWeatherServer.start(app);
        InteractiveRadarFragment fragment = show();
        await(() -> fragment.mRadarFrames != null && fragment.mRadarFrames.size() > 0);

        // Advancing the paused main looper by one second runs the animation steps posted
        // meanwhile. currentFrame > 1 shows playback moved at least two frames beyond the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, fragment.getView().findViewById(R.id.radar_progressbar).getVisibility());
        assertFalse(fragment.animationPaused);
        assertTrue(fragment.currentFrame > 1);
    }

    @Test
    public void reportsADownloadErrorWhenTheServiceIsDown() throws Exception {
        LocalWeatherServer.start(app);
        // Starting then stopping leaves no server answering when the fragment requests frames.
        LocalWeatherServer.stop();
        InteractiveRadarFragment fragment = show();

        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.radar_download_error), ShadowToast.getTextOfLatestToast());
        // A failed download may leave the list unset or empty; either passes.
        assertTrue(fragment.mRadarFrames == null || fragment.mRadarFrames.isEmpty());
    }
}
