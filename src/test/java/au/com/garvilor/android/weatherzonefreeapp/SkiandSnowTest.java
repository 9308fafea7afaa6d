/*
 * Robolectric tests for the ski and snow page, run against LocalWeatherServer so the resort list
 * and forecasts load from local data. The page loads its data off the main thread, so open starts
 * the server, builds the activity visible and waits through waitFor until the weather list has an
 * adapter with items. Tests then pick a resort three ways, from the list behind the title, from a
 * broadcast carrying a resort code, name and logo, and from taps on the drawn map labels, and
 * check that the title and the weather list follow the choice.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.snow.SnowRegionMapLabelBrush;
import au.com.garvilor.android.weatherzonefreeapp.snow.SnowRegionMapView;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The ski and snow page lists the resorts and shows the one chosen from the list or the map. */
@RunWith(RobolectricTestRunner.class)
public class SkiandSnowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 300 times, sleeping 10 ms and draining the main looper each round, until the
     * list has an adapter with at least one item; it returns quietly on timeout, leaving the
     * caller's asserts to fail.
     */
    private static void waitFor(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SkiandSnowActivity open() throws InterruptedException {
        LocalWeatherServer.start(app);
        // visible() attaches the window so views get laid out, which the map test needs to read
        // child views and sizes.
        SkiandSnowActivity activity = Robolectric.buildActivity(SkiandSnowActivity.class).setup().visible().get();
        waitFor(activity.localWeatherRecycler);
        return activity;
    }

    @Test
    public void resortListTogglesAndAResortLoads() throws Exception {
        SkiandSnowActivity activity = open();
        RecyclerView resorts = activity.findViewById(R.id.locations);
        // The resort list starts hidden; a tap on the title opens it and a tap on a resort hides
        // it again.
        assertEquals(View.GONE, resorts.getVisibility());
        activity.titleView.performClick();
        assertEquals(View.VISIBLE, resorts.getVisibility());
        assertEquals(9, resorts.getAdapter().getItemCount());

        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null, so it is laid out in a fixed 480 × 2000
        // frame.
        resorts.measure(0, 0);
        resorts.layout(0, 0, 480, 2000);
        View thredbo = resorts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Thredbo", ((TextView) thredbo.findViewById(R.id.location_name)).getText().toString());
        thredbo.performClick();
        assertEquals(View.GONE, resorts.getVisibility());
        assertEquals("Thredbo", activity.titleView.getText().toString());
        // Clearing the adapter makes the next waitFor wait for the adapter set once Thredbo's data
        // arrives, instead of returning at once on the list already showing.
        activity.localWeatherRecycler.setAdapter(null);
        waitFor(activity.localWeatherRecycler);
        // Identity comparison: the list must show the page's own alpine adapter, with items, and
        // the progress bar must be gone once it is filled.
        assertTrue(activity.localWeatherRecycler.getAdapter() == activity.alpineWeatherAdapter);
        assertTrue(activity.alpineWeatherAdapter.getItemCount() > 0);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void aTapOnTheSnowMapSelectsThatResort() throws Exception {
        SkiandSnowActivity activity = open();
        // The resort's code, name and logo resource travel as extras; the page must take its title
        // and logo from them and then load that resort into the weather list.
        app.sendBroadcast(new Intent("au.com.garvilor.android.weatherzonefreeapp.ACTION_CODE")
                .putExtra("lc_code", "SV01").putExtra("lc_name", "Mt Buller").putExtra("lc_logo", R.drawable.logo_mtbuller));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mt Buller", activity.titleView.getText().toString());
        assertEquals(R.drawable.logo_mtbuller, activity.logoResId);
        waitFor(activity.localWeatherRecycler);
        assertTrue(activity.localWeatherRecycler.getAdapter() == activity.alpineWeatherAdapter);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void withAChosenLocationTheMapShowsAndEachLabelSelectsItsResort() throws Exception {
        // With a location already chosen, the page must show a row whose first child is the snow
        // region map, which the loop below finds.
        LocationPreferences.setCurrentlySelectedLocation(app, new Location("APLOC", "624"));
        SkiandSnowActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        SnowRegionMapView map = null;
        // Only the RecyclerView's attached children are scanned, looking for a ViewGroup whose
        // first child is the map.
        for (int i = 0; i < activity.localWeatherRecycler.getChildCount() && map == null; i++) {
            View child = activity.localWeatherRecycler.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof SnowRegionMapView) {
                map = (SnowRegionMapView) ((ViewGroup) child).getChildAt(0);
            }
        }
        // The map is drawn once, with native graphics, into an offscreen ARGB bitmap of its own
        // size before its label boxes are read.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // labelBrushes is private, so it is read by reflection; brush i is taken to belong to the
        // i-th entry of snow_resort_names.
        Field field = SnowRegionMapView.class.getDeclaredField("labelBrushes");
        field.setAccessible(true);
        String[] names = app.getResources().getStringArray(R.array.snow_resort_names);
        List<SnowRegionMapLabelBrush> brushes = (List<SnowRegionMapLabelBrush>) field.get(map);
        for (int i = 0; i < names.length; i++) {
            Rect label = brushes.get(i).getMaxMinLabelBoxBounds();
            // A single ACTION_DOWN at the centre of each label's box is dispatched, and once the
            // looper is drained the title must switch to that resort.
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, label.centerX(), label.centerY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], activity.titleView.getText().toString());
        }
    }
}
