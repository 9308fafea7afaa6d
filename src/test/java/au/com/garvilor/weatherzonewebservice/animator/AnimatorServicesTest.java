/*
 * Tests two intent services: the frame compositor and the radar cache cleaner. Each is started
 * through its static helper. The intent it started is taken from the shadow application and
 * handled synchronously, since Robolectric does not run started services by itself. The test
 * instance registers on the default EventBus in setUp to collect CompositedEvents and unregisters
 * in tearDown, so instances from other tests never receive them.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.animator.Animator;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;
import au.com.garvilor.weatherzonewebservice.remote.GarvilorRemoteDataSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimatorServicesTest {
    private Application app;
    private final List<CompositedEvent> events = new ArrayList<>();

    @Subscribe
    public void onCompositedEvent(CompositedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalWeatherServer.stop();
    }

    @Test
    public void compositesAFrameAndPostsIt() {
        LocalWeatherServer.start(app);
        AnimatorOptions options = new AnimatorOptions();
        options.includeLightning = true;
        // Fetches the animator for location 3928 synchronously from the local server. Lightning is
        // requested both in the options and in the layer options.
        Animator animator = GarvilorRemoteDataSource.getInstance()
                .getAnimatorSync(new Location("APLOC", "3928"), options, "24").localWeather.getAnimator();
        animator.getLayerOptions().setShowLightning(true);

        // Frame index 2 and tag "brisbane" must come back unchanged in the posted event.
        AnimatorCompositorService.startActionGetCompositedFile(app, animator, 2, "brisbane");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AnimatorCompositorService.class, intent).create().get().onHandleIntent(intent);

        assertEquals(1, events.size());
        CompositedEvent event = events.get(0);
        assertEquals("brisbane", event.tag);
        assertEquals(2, event.index);
        assertFalse(event.passive);
        assertEquals(animator.getCompositedFileName(2), event.compositedFile.getName());
        // A non-empty file shows something was actually written.
        assertTrue(event.compositedFile.length() > 0);
    }

    @Test
    public void clearOldRemovesOnlyFramesOlderThanTheKeepTime() throws Exception {
        File dir = AnimatorUtils.getCacheDir(app);
        File old = new File(dir, "old.png");
        File recent = new File(dir, "recent.png");
        // Both files sit in the animator cache directory. Only old is backdated, by 10 minutes.
        assertTrue(old.createNewFile() && recent.createNewFile());
        assertTrue(old.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000));

        // The keep time is 6 minutes, so old, 10 minutes stale, is removed and recent, just
        // created, stays.
        ClearRadarCacheService.startActionClearOld(app, 6 * 60 * 1000);
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildIntentService(ClearRadarCacheService.class, intent).create().get().onHandleIntent(intent);

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
