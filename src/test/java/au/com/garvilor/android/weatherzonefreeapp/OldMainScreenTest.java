/*
 * Robolectric tests of the older main screens, GarvilorActivityFree and GarvilorActivity, against
 * LocalWeatherServer, which runs only for each test. A location comes either from type and code
 * extras or from a LocationsProvider content URI; the tests wait for the details text and check
 * it. Other tests cover the no-location status, drawer items by position, and the local radar's
 * frames and update checks. await idles the main looper and returns without failing on timeout, so
 * the assertions after it report what went wrong.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.AsyncTaskLoader;

import au.com.garvilor.android.weatherzonefreeapp.about.AboutFragment;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider;
import au.com.garvilor.android.weatherzonelib.fragments.InteractiveRadarFragment;
import au.com.garvilor.android.weatherzonelib.services.GarvilorService;
import au.com.garvilor.android.weatherzonelib.util.Utils;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** A phone in portrait: the eclipse request goes to the ad server, which is not reached, and the banner follows. */
@RunWith(RobolectricTestRunner.class)
public class OldMainScreenTest {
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

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds with 50 ms sleeps, about ten seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view gives an empty string, so await can poll before the view exists.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void showsTheDetailsOfTheTappedLocation() throws Exception {
        // The location is passed as type APLOC and code 624 in extras.
        Intent tap = new Intent(app, GarvilorActivityFree.class)
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE", "APLOC")
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE", "624");
        GarvilorActivityFree activity = Robolectric.buildActivity(GarvilorActivityFree.class, tap).setup().get();

        await(() -> text(activity, R.id.details_location).length() > 0);

        assertEquals("Sydney", text(activity, R.id.details_location));
        assertEquals("24.3\u00B0", text(activity, R.id.details_temperature));
        assertEquals("Sunny.", text(activity, R.id.details_precis));
        assertEquals("1 warning", text(activity, R.id.details_warnings));
    }

    @Test
    public void widgetTapOpensTheLocationOfItsUri() throws Exception {
        Intent tap = new Intent(app, GarvilorActivity.class)
                .setData(Uri.parse(LocationsProvider.contentUri + "/APLOC/5594"));
        GarvilorActivity activity = Robolectric.buildActivity(GarvilorActivity.class, tap).setup().get();

        await(() -> text(activity, R.id.details_location).length() > 0);

        assertEquals("Melbourne", text(activity, R.id.details_location));
    }

    @Test
    public void asksForALocationWhenNoneIsKnown() {
        // With no extras and no data, no location is known.
        GarvilorActivityFree activity = Robolectric.buildActivity(GarvilorActivityFree.class).setup().get();

        assertEquals(app.getString(R.string.legacy_no_location), text(activity, R.id.details_status));
    }

    @Test
    public void drawerOpensTheLocalRadarAndOtherScreens() throws Exception {
        Intent tap = new Intent(app, GarvilorActivityFree.class)
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE", "APLOC")
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE", "624");
        GarvilorActivityFree activity = Robolectric.buildActivity(GarvilorActivityFree.class, tap).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        // header view, then details, warnings, local radar
        drawer.performItemClick(null, 3, 3);
        assertTrue(activity.currentFragment instanceof InteractiveRadarFragment);

        // national header at 5, national radar at 6 starts the home screen on its radar page
        drawer.performItemClick(null, 6, 6);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity", started.getComponent().getClassName());
        // The default 0 makes this fail if SHOW_PAGE is missing.
        assertEquals(2, started.getIntExtra("au.com.garvilor.android.weatherzonefreeapp.SHOW_PAGE", 0));

        // synoptic charts at 7 and news at 9 open their own pages of the national screen
        drawer.performItemClick(null, 7, 7);
        assertEquals(NationalWeatherActivity.PAGE_SYNOPTIC, shadowOf(activity).getNextStartedActivity()
                .getIntExtra(NationalWeatherActivity.EXTRA_PAGE, -1));
        drawer.performItemClick(null, 9, 9);
        assertEquals(NationalWeatherActivity.PAGE_NEWS, shadowOf(activity).getNextStartedActivity()
                .getIntExtra(NationalWeatherActivity.EXTRA_PAGE, -1));

        // about, the last item
        drawer.performItemClick(null, 15, 15);
        assertTrue(activity.currentFragment instanceof AboutFragment);
        // isShown is true only if the fragment's view and all its ancestors are visible.
        assertTrue(activity.currentFragment.getView().isShown());
    }

    @Test
    public void localRadarShowsTheFramesOfTheLocationAndFollowsAZoomChange() throws Exception {
        // StatFs queries on the cache directory report 50000 of 100000 blocks free and available.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 50000, 50000);
        Intent tap = new Intent(app, GarvilorActivityFree.class)
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE", "APLOC")
                .putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE", "624");
        // visible() attaches the activity's window so the radar views are laid out.
        GarvilorActivityFree activity = Robolectric.buildActivity(GarvilorActivityFree.class, tap).setup().visible().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // Robolectric records started services without running them, so the recorded fetch intent
        // is run here on the test thread.
        Intent fetch = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GarvilorService.class, fetch).create().handleIntent();

        await(() -> text(activity, R.id.radar_timestamp).length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.no_radar).getVisibility());
        // with a new newest frame, the cached frames still decide: another zoom, or a wanted layer they lack, is due
        assertFalse(updateDue("radarz", false));
        assertTrue(updateDue("radarz", true));
        assertTrue(updateDue("wzstate", false));

        // Item 3 of the zoom dialog must be the wzstate zoom, since the wait that follows counts
        // the frames stored for it.
        activity.findViewById(R.id.radar_zoomlevel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Polls the frames provider until the new zoom's frames are stored.
        await(() -> stateFrames() > 0);
        assertTrue(stateFrames() > 0);
    }

    private boolean updateDue(String zoom, boolean obs) {
        // The loader is run by calling loadInBackground directly on the test thread; element 0 of
        // its result is the update-due flag. The arguments are zoom, location code 624, now, the
        // context, false, the obs flag, and the zoom's index.
        return ((AsyncTaskLoader<boolean[]>) Utils.checkForRadarUpdate(zoom, "624", System.currentTimeMillis(), app,
                false, obs, Utils.radarZoomToIndex(zoom))).loadInBackground()[0];
    }

    private int stateFrames() {
        // try-with-resources closes the cursor; only rows whose radar_zoom is wzstate are counted.
        try (Cursor c = app.getContentResolver().query(Utils.getRadarFramesUri(app), null, "radar_zoom=?",
                new String[]{"wzstate"}, null)) {
            return c.getCount();
        }
    }
}
