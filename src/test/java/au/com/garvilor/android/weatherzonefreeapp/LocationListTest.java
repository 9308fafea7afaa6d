/*
 * Exercises the location list screen against the local weather server and the app's location
 * content provider. Tests seed saved rows with save and open the list directly or through the
 * screen that starts it. They then wait with waitFor or waitForRows, because results arrive on
 * other threads and reach the list only once the main looper runs. Rows are pressed, dragged and
 * swiped with real touch events or adapter calls. Outcomes are read from the provider through
 * savedNames, from preferences and from the activity's result.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;

import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import au.com.garvilor.android.weatherzonefreeapp.adapters.LocationFavouritesAdapter;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocationSearchAdapter;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.WeatherWidgetConfigurationActivity;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationContentValues;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationCursor;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationSelection;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.weatherzonewebservice.GarvilorRepository;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationListTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        // Drops the repository singleton so this test builds a fresh one instead of reusing state
        // from an earlier test.
        GarvilorRepository.destroyInstance();
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    /** Idles the main looper (the web service answers on its own threads) until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 500 rounds, each advancing the looper clock by 10 ms, so delayed tasks fire, and
        // sleeping 10 ms of real time for other threads. That is about 5 seconds at most before
        // the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pause();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void searchAPlaceAndSaveIt() {
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        waitForRows(activity, 1); // only "my location" yet
        SearchView search = activity.findViewById(R.id.location_searchview);

        search.setQuery("Hobart", false);
        RecyclerView list = activity.findViewById(R.id.location_recyclerview);
        // The local service's data has exactly one match for "Hobart".
        waitFor(() -> list.getAdapter() instanceof LocationSearchAdapter && list.getAdapter().getItemCount() == 1);
        // Rows get view holders only after a layout pass, so without it
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(activity::isFinishing);

        assertEquals(List.of("Hobart"), savedNames());
        // Picking a search result both saves it and selects it; the code comes from the service's
        // data.
        assertEquals("12447", LocationPreferences.getCurrentlySelectedLocation(app).getCode());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the chosen place's weather as a parcelable under this key.
        LocalWeather weather = shadowOf(activity).getResultIntent().getParcelableExtra("au.com.garvilor.weatherzonewebservice.weather");
        assertEquals("Hobart", weather.getName());
    }

    /**
     * Real sleep lets other threads progress. The checked interrupt is rethrown unchecked, so
     * callers and lambdas need no throws clause.
     */
    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void layout(RecyclerView list) {
        // measure(0, 0) passes UNSPECIFIED in both directions; the fixed 480x1600 pixel layout
        // then gives rows real bounds, which touch relies on.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
    }

    private static Location location(String code, String name, String state) {
        Location location = new Location("APLOC", code);
        location.setName(name);
        location.setState(state);
        return location;
    }

    private void save(Location... locations) {
        for (Location location : locations) {
            // One insert per location, in argument order, which the tests treat as the saved
            // order.
            new LocationContentValues().putLocation(location).insert(app.getContentResolver());
        }
    }

    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Ordered by priority, so drag reordering shows in the result; an empty table gives an
        // empty list.
        LocationCursor cursor = new LocationSelection().orderByPriority().query(app.getContentResolver());
        while (cursor.moveToNext()) names.add(cursor.getName());
        cursor.close();
        return names;
    }

    /** Idles the main looper until the list shows the given number of rows (loaders run on a pool). */
    private static RecyclerView waitForRows(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.location_recyclerview);
        // Loops until an adapter exists with exactly the expected count and its last row is bound,
        // re-laying out each round so new rows bind, for at most 200 rounds (about 2 seconds of
        // sleep). Only the count is asserted afterwards.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows
                || list.findViewHolderForAdapterPosition(rows - 1) == null); i++) {
            pause();
            shadowOf(Looper.getMainLooper()).idle();
            layout(list);
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void widgetSettingsLocationRowPicksASavedLocation() {
        save(location("9770", "Melbourne", "VIC"), location("12495", "Sydney", "NSW"));
        // Registers a placed widget in the shadow manager and returns its id for the settings
        // screen.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(GarvilorWidgetProviderLarge.class, R.layout.widget_weather_white);
        WeatherWidgetConfigurationActivity settings = Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        Preference row = settings.findPreference("Location");
        // Calls the preference's click listener directly instead of clicking a preference view.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        // The recorded pick intent becomes the list's launch intent, so the list runs in the mode
        // the widget settings asked for.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class, pick).setup().get();

        // Only the two saved rows show when picking for a widget, so position 1 is Sydney.
        RecyclerView list = waitForRows(activity, 2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list's result is handed back by hand, and the row summary is built from the name and
        // state.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("Sydney, NSW", String.valueOf(row.getSummary()));
    }

    @Test
    public void drawerOpensSavedLocationsToDragAndSwipe() {
        save(location("1", "Hobart", "TAS"), location("2", "Perth", "WA"), location("3", "Darwin", "NT"));
        // Gives the home a selected location before it starts.
        LocationPreferences.setCurrentlySelectedLocation(app, new Location("APLOC", "624"));
        ActivityController<LocalWeatherActivity> controller = Robolectric.buildActivity(LocalWeatherActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        LocalWeatherActivity home = controller.get();
        // Opening locations from the home only records an intent, which is then used to build the
        // list.
        home.findViewById(R.id.menu_locations).performClick();
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = waitForRows(activity, 4); // "my location" above the saved ones

        // Row 3 is pressed at x = 20 and moved straight up to row 1's centre: a vertical move
        // reorders, and the new order is written to the provider.
        touch(list, 3, 20, 1, 20); // drag Darwin above Hobart
        assertEquals(List.of("Darwin", "Hobart", "Perth"), savedNames());
        // After the drag, row 2 is Hobart; moving from x = 20 to 460 across the 480-pixel-wide
        // list within the same row swipes it away and deletes it.
        touch(list, 2, 20, 2, 460); // swipe Hobart away
        assertEquals(List.of("Darwin", "Perth"), savedNames());
        // The screen drops to three rows once the deletion reaches the list.
        waitForRows(activity, 3);
        // Runs the home through the rest of its lifecycle so it ends destroyed within the test.
        controller.pause().stop().destroy();
    }

    /** Presses a row, moves in steps to another row and x, and releases there. */
    private static void touch(RecyclerView list, int fromRow, float fromX, int toRow, float toX) {
        View from = list.findViewHolderForAdapterPosition(fromRow).itemView;
        View to = list.findViewHolderForAdapterPosition(toRow).itemView;
        // Presses and releases at row centres; for example, a row with top 100 and height 80 gives
        // y = 140.
        float fromY = from.getTop() + from.getHeight() / 2f, toY = to.getTop() + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves 30 ms apart each cover a tenth of the distance. For example, from x = 20 to
        // 460 the first move is at 64 and the tenth at 460, and the release follows at +330 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, toX, toY, 0));
        // One second of looper time lets item animations and any provider writes started by the
        // gesture finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void searchesNeedThreeCharactersAndClearingReturnsToSavedLocations() {
        save(location("12447", "Hobart", "TAS"));
        // This action opens the list as a widget-location picker, which shows only the one saved
        // row.
        Intent pick = new Intent(app, LocationListActivity.class).setAction("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION");
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class, pick).setup().get();
        waitForRows(activity, 1);
        SearchView search = activity.findViewById(R.id.location_searchview);
        RecyclerView list = activity.findViewById(R.id.location_recyclerview);

        search.setQuery("Ho", false);
        // Even after a second of looper time, two characters leave the saved list in place: no
        // search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(unwrap(list) instanceof LocationFavouritesAdapter);

        search.setQuery("Per", false);
        // At three characters the list switches to search results, with one match for "Per".
        waitFor(() -> list.getAdapter() instanceof LocationSearchAdapter && list.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        // Clearing the query swaps the saved list back at once, checked here before any idling.
        assertTrue(unwrap(list) instanceof LocationFavouritesAdapter);
        waitForRows(activity, 1);
    }

    @Test
    public void clearingASearchOpenedFromTheHomeReturnsToSavedLocations() {
        save(location("12447", "Hobart", "TAS"));
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        // Opened from the home, the list shows "my location" plus Hobart.
        waitForRows(activity, 2);
        SearchView search = activity.findViewById(R.id.location_searchview);
        RecyclerView list = activity.findViewById(R.id.location_recyclerview);

        search.setQuery("Per", false);
        waitFor(() -> list.getAdapter() instanceof LocationSearchAdapter && list.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        assertTrue(unwrap(list) instanceof LocationFavouritesAdapter);
    }

    @Test
    public void pickingASavedLocationDoesNotSaveItTwice() {
        save(location("12447", "Hobart", "TAS"), location("13896", "Perth", "WA"));
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        RecyclerView list = waitForRows(activity, 3);

        // Position 2 is Perth, after "my location" and Hobart; choosing it selects Perth without
        // adding a third row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(activity::isFinishing);

        assertEquals(List.of("Hobart", "Perth"), savedNames());
        assertEquals("13896", LocationPreferences.getCurrentlySelectedLocation(app).getCode());
    }

    @Test
    public void deletingTheLastSavedLocationLeavesMyLocation() {
        save(location("12447", "Hobart", "TAS"));
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        RecyclerView list = waitForRows(activity, 2);
        LocationFavouritesAdapter adapter = (LocationFavouritesAdapter) unwrap(list);

        // Calls the swipe handler directly for row 1 (Hobart) with a right swipe; performAction
        // then applies the deletion.
        adapter.onSwipeItem((LocationFavouritesAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1), 1,
                SwipeableItemConstants.RESULT_SWIPED_RIGHT).performAction();

        assertEquals(List.of(), savedNames());
        waitForRows(activity, 1);
        // Row 0 is "my location", the only row left; choosing it makes the selection follow-me.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(activity::isFinishing);
        assertTrue(LocationPreferences.isCurrentlySelectedLocationFollowMe(app));
    }

    /**
     * The list's adapter sits inside the library's drag-and-swipe wrappers, so the favourites
     * adapter has to be found inside them for the instanceof checks and for calling it directly.
     */
    private static RecyclerView.Adapter unwrap(RecyclerView list) {
        return com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.findWrappedAdapter(
                list.getAdapter(), LocationFavouritesAdapter.class);
    }
}
