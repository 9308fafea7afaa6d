/*
 * Robolectric tests of LocationsSearchActivity. In the first, a search intent for "Hob" must list
 * Hobart, and tapping it must finish the activity. A second launch with no query must then list
 * Hobart again. In the second, a granted location permission and a planted GPS fix let the nearby
 * menu action list Perth. Both wait through waitForNames, which idles the main looper until the
 * ListView's location names match.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;

/** The older location search (LocationsSearchActivity with its SearchResultsFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsSearchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper (the loader runs on a pool) until the list shows the names. */
    private static void waitForNames(ListView list, List<String> expected) throws InterruptedException {
        // Polls at most 300 times with 10 ms sleeps, about three seconds, and stops early on a
        // match; the assertion after the loop reports the last names seen if they never matched.
        for (int i = 0; i < 300 && !names(list).equals(expected); i++) {
            // Idling runs the results the loader posts back to the main thread, and the sleep
            // gives the pool thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, names(list));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list instead of throwing, so polling can start before the
        // adapter is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not GarvilorLocation are skipped, so expected lists hold location
            // names only.
            if (adapter.getItem(i) instanceof GarvilorLocation) names.add(((GarvilorLocation) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void pickedLocationShowsInFavourites() throws Exception {
        Intent search = new Intent(app, LocationsSearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Hob");
        LocationsSearchActivity activity = Robolectric.buildActivity(LocationsSearchActivity.class, search).setup().get();
        ListView list = activity.findViewById(R.id.locations_result_list);
        waitForNames(list, List.of("Hobart"));
        // Position 1 is an adapter position, not an index into names(), which skips non-location
        // items.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertTrue(activity.isFinishing());

        // Built without an intent, so there is no search query; Hobart must still appear after the
        // earlier pick.
        LocationsSearchActivity again = Robolectric.buildActivity(LocationsSearchActivity.class).setup().get();
        waitForNames(again.findViewById(R.id.locations_result_list), List.of("Hobart"));
    }

    @Test
    public void nearbyListsTheLocationsAroundTheLastFix() throws Exception {
        // The permission is granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-31.95);
        fix.setLongitude(115.86);
        fix.setTime(System.currentTimeMillis());
        // Putting the fix on the shadow LocationManager gives the nearby action a position without
        // a real provider.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationsSearchActivity activity = Robolectric.buildActivity(LocationsSearchActivity.class).setup().get();

        // clickMenuItem runs the activity's options-menu handling as a tap on the nearby item
        // would.
        shadowOf(activity).clickMenuItem(R.id.action_nearby);
        waitForNames(activity.findViewById(R.id.locations_result_list), List.of("Perth"));
    }
}
