/*
 * Exercises the location search screen and the favourites editor under Robolectric. A search typed
 * into the text box is answered asynchronously, so waitFor runs the main looper until the expected
 * name is listed. Picking a row must finish the activity with RESULT_OK and return the location as
 * a parcelable extra. Each location picked is kept in LocationStore, so a screen opened later
 * lists it as a favourite. The editor is driven with raw touch events, and its result is passed
 * back to the screen that started it.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.model.SavedLocation;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationStore;
import au.com.garvilor.android.weatherzonelib.LocationsEditActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityNewTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper while the search runs on the task pool, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 passes. Each pass advances the looper clock by 100 ms so delayed tasks run,
        // then sleeps 10 ms for pool threads. An interrupt is rethrown unchecked, because the
        // callers declare no exceptions.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The names of the list's location rows, separators left out. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only GarvilorLocation items are counted, so separator rows never appear in the
            // result.
            if (adapter.getItem(i) instanceof GarvilorLocation) names.add(((GarvilorLocation) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GarvilorLocation && name.equals(((GarvilorLocation) item).getName())) return i;
        }
        // Throws rather than returning -1, so a missing name fails the test with that name.
        throw new AssertionError(name + " not listed");
    }

    private void pick(String search, String name) {
        LocationsActivityNew activity = Robolectric.buildActivity(LocationsActivityNew.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        ((EditText) activity.findViewById(R.id.search_textbox)).setText(search);
        waitFor(() -> names(list).contains(name));
        int position = positionOf(list, name);
        // The position and id select the row; the view passed is the first visible child.
        list.performItemClick(list.getChildAt(0), position, list.getAdapter().getItemId(position));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra key is the one the screen uses to return the chosen location.
        GarvilorLocation picked = shadowOf(activity).getResultIntent().getParcelableExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
        assertEquals(name, picked.getName());
    }

    /** Presses the list at one row and releases it at another row and x. */
    private static void touch(ListView list, int fromRow, float fromX, int toRow, float toX) {
        // Both points are at the vertical centre of a row. The press is at time 0 and the release
        // 10 ms later, with no move events in between.
        float fromY = list.getChildAt(fromRow).getTop() + list.getChildAt(fromRow).getHeight() / 2f;
        float toY = list.getChildAt(toRow).getTop() + list.getChildAt(toRow).getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void searchedLocationsArePickedAndBecomeFavourites() {
        pick("Hob", "Hobart");
        pick("Cairns", "Cairns");

        LocationsActivityNew activity = Robolectric.buildActivity(LocationsActivityNew.class).setup().get();
        // Each pick stored its location, so a new screen lists both favourites in the order they
        // were picked.
        assertEquals(List.of("Hobart", "Cairns"), names(activity.findViewById(R.id.listview)));
    }

    @Test
    public void editedFavouritesAreShownAgain() {
        pick("Hob", "Hobart");
        pick("Cairns", "Cairns");
        LocationsActivityNew activity = Robolectric.buildActivity(LocationsActivityNew.class).setup().get();

        activity.findViewById(R.id.locations_container).performClick();
        // The click starts the editor for a result. That same intent builds the editor and is
        // later used to deliver its result back.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocationsEditActivity editor = Robolectric.buildActivity(LocationsEditActivity.class, edit).setup().get();
        ListView favourites = editor.getListView();
        touch(favourites, 1, 10, 0, 10); // drag Cairns above Hobart
        // Same row, with x moving almost the full width: for a width of 480 the press is at 10 and
        // the release at 470.
        touch(favourites, 1, 10, 1, favourites.getWidth() - 10); // swipe Hobart away
        assertEquals(LocationsEditActivity.RESULT_REORDERED_LOCATIONS, shadowOf(editor).getResultCode());
        // The editor's result code is delivered to the screen by hand. The screen then reloads,
        // listing only Cairns, and one saved entry remains.
        shadowOf(activity).receiveResult(edit, LocationsEditActivity.RESULT_REORDERED_LOCATIONS, null);

        assertEquals(List.of("Cairns"), names(activity.findViewById(R.id.listview)));
        List<SavedLocation> saved = LocationStore.getInstance().getSavedLocations(app);
        assertEquals(1, saved.size());
    }

    @Test
    public void theEditorLeavesOutAFavouriteWhoseLocationIsGone() {
        pick("Hob", "Hobart");
        GarvilorLocation gone = new GarvilorLocation();
        gone.setType("APLOC");
        gone.setCode("99999");
        // This saved location has a code the search never returned; the editor must not count it.
        LocationStore.getInstance().addSavedLocation(app, gone, false);

        LocationsEditActivity editor = Robolectric.buildActivity(LocationsEditActivity.class).setup().get();
        assertEquals(1, editor.getListAdapter().getCount());
    }
}
