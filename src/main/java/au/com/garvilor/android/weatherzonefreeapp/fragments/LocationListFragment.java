/*
 * Shows one RecyclerView that switches between two modes: saved favourites loaded through a cursor
 * loader and wrapped for drag-drop and swipe, and remote location search results fed by a
 * debounced query. onAttach requires the host activity to implement both LocationOperationListener
 * and LocationListFragmentListener. onViewCreated builds both adapters, starts the favourites
 * loader and calls setCurrentActionMode, which picks the starting mode from the action string
 * given to newInstance or setAction. Query text of three or more characters switches to search
 * mode and posts a search 500 ms later; results or errors return through the fragment's callbacks,
 * which hide the progress bar after 100 ms. Both delays use Handlers bound to the looper of the
 * thread that constructs the fragment.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocationFavouritesAdapter;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocationSearchAdapter;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.decoration.LocationListDividerDecoration;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.LocationOperationListener;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationColumns;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationCursor;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationSelection;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.List;

public class LocationListFragment extends Fragment implements
        LocationOperationListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    /**
     * Bundle key under which newInstance stores the action string that onCreate reads back.
     */
    private static final String ARG_ACTION = "action";
    private static final String TAG = "LocationListFragment";
    /**
     * Loader id checked by onCreateLoader, onLoadFinished and onLoaderReset; loaders with any
     * other id get no loader or are ignored.
     */
    private static final int LOADER_FAVOURITES = 1;
    /**
     * Shorter query text returns to favourites, and RunSearchQuery checks this length again before
     * it calls the repository.
     */
    private static final int MIN_SEARCH_CHARACTERS = 3;
    /**
     * Milliseconds between a hide request and the bar disappearing; a show request within that
     * window cancels the hide, so the bar does not flicker between quick searches.
     */
    private static final int HIDE_PROGRESSBAR_DELAY = 100;
    private static final int MODE_FAVOURITES = 1;
    private static final int MODE_SEARCH = 2;
    /**
     * -1 means no mode is set; setMode acts only when the mode changes, so onDestroyView resets
     * this to make the next view rebuild its adapters and managers.
     */
    private int mMode = -1;
    /**
     * Debounce delay: each keystroke cancels the pending search, so typing "sydney" quickly sends
     * one request 500 ms after the last letter.
     */
    private static final int KEYPRESS_SEARCH_DELAY = 500;
    private LocationOperationListener mLocationSelectedListener;
    private LocationListFragmentListener mLocationListFragmentListener;

    private String mAction;

    private ImageButton mCloseButton;
    private RecyclerView mRecyclerView;
    private LocationFavouritesAdapter mFavouritesAdapter;
    private SearchView mSearchView;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    /**
     * Outermost adapter in favourites mode: the swipe wrapper around the drag-drop wrapper around
     * mFavouritesAdapter; it is null while search mode is active.
     */
    private RecyclerView.Adapter mWrappedFavouritesAdapter;
    /**
     * Kept so that a location received before the view exists can still reach the adapter created
     * in onViewCreated.
     */
    private Location mCurrentDeviceLocation;
    private GarvilorDataSource mGarvilorRepository;

    //Search stuff
    private Runnable mSearchQueryRunnable;
    /**
     * Created when the fragment is constructed, so the Handler uses the looper of the constructing
     * thread.
     */
    private Handler mSearchQueryHandler = new Handler();

    private LocationSearchAdapter mSearchAdapter;
    private ProgressBar mProgressBar;
    private Runnable mProgressBarHideRunnable;
    private Handler mProgressBarHideHandler = new Handler();


    /**
     * Cancels any pending search operations.
     */
    private void cancelCurrentSearchRequests() {
        mSearchQueryHandler.removeCallbacks(mSearchQueryRunnable);
        // Clearing the reference tells runSearchQuery that no search is pending.
        mSearchQueryRunnable = null;
    }

    /**
     * Cancels any pending operations to hide the progress bar.
     */
    private void cancelHideProgressBar() {
        if (mProgressBarHideRunnable != null) {
            mProgressBarHideHandler.removeCallbacks(mProgressBarHideRunnable);
            mProgressBarHideRunnable = null;
        }
    }

    /**
     * Creates the drag-drop manager. Used for saved locations mode.
     */
    private void createDragDropManager() {
        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Shadow drawn under an item while it is dragged; the cast requires the resource to be a
        // nine-patch.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z3));
        // Innermost wrapper; createSwipeManager must run after this because it wraps the adapter
        // stored here.
        mWrappedFavouritesAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mFavouritesAdapter);
    }

    /**
     * Creates the swipe manager. Used for saved locations mode.
     */
    private void createSwipeManager() {
        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The swipe wrapper goes around the drag-drop wrapper, so the RecyclerView receives the
        // outermost layer.
        mWrappedFavouritesAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedFavouritesAdapter);      // wrap for swiping
    }

    /**
     * Returns MODE_FAVOURITES (1) or MODE_SEARCH (2), or -1 before the first mode is set and after
     * the view is destroyed.
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LocationListFragment.
     */
    public static LocationListFragment newInstance(String action) {
        LocationListFragment fragment = new LocationListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        // Arguments survive fragment recreation and are read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If either cast fails, a ClassCastException is thrown, so the host activity must
        // implement both interfaces.
        try {
            mLocationSelectedListener = (LocationOperationListener) activity;
            mLocationListFragmentListener = (LocationListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mAction stays null until setAction is called, and setCurrentActionMode
        // then uses the default favourites behaviour.
        if (getArguments() != null) {
            mAction = getArguments().getString(ARG_ACTION);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (LOADER_FAVOURITES == id) {
            try {
                Uri uri;
                LocationSelection selection = new LocationSelection();
                // The notification-location action reads rows from the notifications content URI
                // instead of the default base.
                if ("au.com.garvilor.android.v5.SELECT_CURRENT_WEATHER_NOTIFICATION_LOCATION".equals(mAction)) {
                    selection.setBase(LocationColumns.CONTENT_URI_NOTIFICATIONS);
                }
                // Restricts the query to rows with priority of at least 0, ordered by priority.
                selection.priorityGtEq(0).orderByPriority();
                uri = selection.uri();
                CursorLoader cursorLoader = new CursorLoader(
                        getActivity(),
                        uri,
                        LocationColumns.ALL_COLUMNS,
                        selection.sel(),
                        selection.args(),
                        selection.order());
                return cursorLoader;
            } catch (Exception e) {
                // Any failure while building the query is logged and null is returned, so no
                // loader is created.
                android.util.Log.e(TAG, "Unable to open cursor " + e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflated = inflater.inflate(R.layout.fragment_location_list, container, false);
        return inflated;
    }

    @Override
    public void onDestroy() {
        // Removes the pending search so it cannot run after destruction; RunHideProgressBar checks
        // getView() itself.
        cancelCurrentSearchRequests();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the managers first, then detaches the animator and adapter, then unwraps the
        // wrapper adapters.
        releaseDragDropManager();
        releaseSwipeManager();
        releaseTouchActionGuardManager();

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        releaseWrappedFavouritesAdapter();

        mFavouritesAdapter = null;
        mSearchAdapter = null;
        // Lets setMode rebuild everything when a new view is created.
        mMode = -1;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLocationSelectedListener = null;
        mLocationListFragmentListener = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is null after the view is destroyed; when it exists, the raw cursor is
        // wrapped as a LocationCursor, swapped in, and weather is fetched for its rows.
        if ((LOADER_FAVOURITES == loader.getId()) && (mFavouritesAdapter != null) && (data != null)) {
            LocationCursor newCursor = new LocationCursor(data);
            mFavouritesAdapter.changeCursor(newCursor);
            mFavouritesAdapter.loadWeatherData();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (LOADER_FAVOURITES == loader.getId()) {
            if (mFavouritesAdapter != null) {
                // Drops the adapter's cursor so the loader's old cursor is no longer referenced.
                mFavouritesAdapter.changeCursor(null);
            }
        }
    }

    @Override
    public void onLocationSelected(Location location, LocalWeather weather) {
        // The listener is null after onDetach, so selections that arrive late are dropped.
        if (mLocationSelectedListener != null) {
            mLocationSelectedListener.onLocationSelected(location, weather);
        }
    }

    /**
     * Called from the search handler, when the search query fails.
     *
     * @param error
     */
    public void onLocationsListErrorFromHandler(String error) {
        if (mSearchAdapter != null) {
            // Empties the search list on failure. The RunSearchQuery failure callback passes a
            // null error, which is logged as "null".
            mSearchAdapter.setLocationsList(null);
        }
        setProgressBarVisible(false);
        Log.e(TAG, "Error fetching locations: " + error);
    }

    /**
     * Called from the search handler, when the search query returns a valid list of locations.
     *
     * @param locations
     */
    public void onLocationsListReceivedFromHandler(List<Location> locations) {
        if (mSearchAdapter != null) {
            // Shows the new results; the progress bar then hides after HIDE_PROGRESSBAR_DELAY.
            mSearchAdapter.setLocationsList(locations);
        }
        setProgressBarVisible(false);
    }

    @Override
    public void onPause() {
        // cancel drag manager
        if (mRecyclerViewDragDropManager != null) {
            // Ends any drag in progress so no item is left mid-drag while paused.
            mRecyclerViewDragDropManager.cancelDrag();
        }
        super.onPause();


        if (mFavouritesAdapter != null) {
            mFavouritesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        android.util.Log.d(TAG, "onQueryTextChange(\"" + newText + "\")");

        // Fewer than 3 characters returns to favourites, except for the notification action, which
        // stays in search mode.
        if ((newText == null) || (newText.length() < MIN_SEARCH_CHARACTERS)) {
            if (!"au.com.garvilor.android.v5.SELECT_CURRENT_WEATHER_NOTIFICATION_LOCATION".equals(mAction)) {
                setMode(MODE_FAVOURITES);
            }
        } else {
            // setMode runs first so the search adapter is attached before results arrive; it does
            // nothing if search mode is already active.
            setMode(MODE_SEARCH);
            runSearchQuery(newText);
            // Logged once for each qualifying keystroke, so typing "sydney" logs four times
            // (lengths 3 to 6).
            Analytics.Location.SearchForLocation.log();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        android.util.Log.d(TAG, "onQueryTextSubmit(\"" + query + "\")");
        // Returning true tells SearchView that the listener handled the submit; the search is
        // driven by text changes only.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshes whichever adapter is currently attached, then the favourites adapter directly.
        if (mRecyclerView != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
        if (mFavouritesAdapter != null) {
            mFavouritesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Repository used later by RunSearchQuery.
        mGarvilorRepository = Injection.provideGarvilorRepository(getContext().getApplicationContext());

        mCloseButton = (ImageButton) view.findViewById(R.id.ic_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationListFragmentListener != null) {
                    mLocationListFragmentListener.onCloseButtonClicked();
                }
            }
        });


        mSearchView = view.findViewById(R.id.location_searchview);

        mRecyclerView = view.findViewById(R.id.location_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        // Divider size and colour come from resources.
        mRecyclerView.addItemDecoration(new LocationListDividerDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.item_location_divider_size),
                getActivity().getResources().getColor(R.color.divider_line_color)));

        mProgressBar = (ProgressBar) view.findViewById(R.id.location_progress);

        // Starts without a cursor; onLoadFinished supplies one.
        mFavouritesAdapter = new LocationFavouritesAdapter(getActivity(), this, null);
        mFavouritesAdapter.setHasStableIds(true);

        // Applies a device location that arrived before this view existed.
        if (mCurrentDeviceLocation != null) {
            mFavouritesAdapter.updateCurrentLocation(mCurrentDeviceLocation);
        }

        // Search results come through setLocationsList rather than a loader.
        mSearchAdapter = new LocationSearchAdapter(this, R.layout.item_location_search);
        mSearchAdapter.setHasStableIds(true);

        SwipeDismissItemAnimator itemAnimator = new SwipeDismissItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // setCurrentActionMode must follow adapter creation because it does nothing while
        // mFavouritesAdapter is null.
        setSearchViewCallbacks();
        startFavouritesLoader();
        setCurrentActionMode();

        mSearchView.clearFocus();
    }

    /**
     * Release drag-drop manager (favourites mode)
     */
    private void releaseDragDropManager() {
        if (mRecyclerViewDragDropManager != null) {
            // Nulling after release makes a repeated call a no-op.
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
    }

    /**
     * Release swipe manager (favourites mode)
     */
    private void releaseSwipeManager() {
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }
    }

    /**
     * Release touch action guard manager (favourites mode)
     */
    private void releaseTouchActionGuardManager() {
        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }
    }

    /**
     * Release wrapped favourites adapter
     */
    private void releaseWrappedFavouritesAdapter() {
        if (mWrappedFavouritesAdapter != null) {
            // Unwraps and releases every wrapper layer down to the base adapter.
            WrapperAdapterUtils.releaseAll(mWrappedFavouritesAdapter);
            mWrappedFavouritesAdapter = null;
        }
    }

    /**
     * Runs the "hide progress bar" operation with a delay.
     */
    private void runHideProgressBar() {
        // Replaces any earlier pending hide, so at most one is queued.
        cancelHideProgressBar();
        mProgressBarHideRunnable = new RunHideProgressBar();
        mProgressBarHideHandler.postDelayed(mProgressBarHideRunnable, HIDE_PROGRESSBAR_DELAY);
    }

    /**
     * Runs the "search" operation with a delay.
     *
     * @param query
     */
    private void runSearchQuery(String query) {
        if (mSearchQueryRunnable != null) {
            cancelCurrentSearchRequests();
        }
        // The bar shows right away, even though the request leaves only after
        // KEYPRESS_SEARCH_DELAY.
        setProgressBarVisible(true);
        mSearchQueryRunnable = new RunSearchQuery(query);
        mSearchQueryHandler.postDelayed(mSearchQueryRunnable, KEYPRESS_SEARCH_DELAY);
    }

    /**
     * Can be called after creation; the new action takes effect at once if the view already
     * exists.
     */
    public void setAction(String action) {
        this.mAction = action;
        setCurrentActionMode();
    }

    private void setCurrentActionMode() {
        // Each of the three special actions clears the selected location and hides the header. The
        // notification and intro actions open search mode, the intro action also focuses the
        // search view, and the widget action shows favourites.
        if (mAction != null) {
            if ("au.com.garvilor.android.v5.SELECT_CURRENT_WEATHER_NOTIFICATION_LOCATION".equals(mAction)) {
                // Before the view exists nothing happens here; onViewCreated calls this method
                // again.
                if (mFavouritesAdapter != null) {
                    mFavouritesAdapter.setSelectedLocation(null);
                    mFavouritesAdapter.setHeaderEnabled(false);
                    setMode(MODE_SEARCH);
                }
                return;
            } else if ("au.com.garvilor.android.v5.SELECT_LOCATION_FROM_INTRO".equals(mAction)) {
                if (mFavouritesAdapter != null) {
                    mFavouritesAdapter.setSelectedLocation(null);
                    mFavouritesAdapter.setHeaderEnabled(false);
                    setMode(MODE_SEARCH);
                    mSearchView.requestFocus();
                }

                return;
            } else if ("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION".equals(mAction)) {
                if (mFavouritesAdapter != null) {
                    mFavouritesAdapter.setSelectedLocation(null);
                    mFavouritesAdapter.setHeaderEnabled(false);
                    setMode(MODE_FAVOURITES);
                }
                return;
            }
        }

        if (mFavouritesAdapter != null) {
            // Default path, for a null or unrecognised action: highlights the saved current
            // location and shows the header.
            mFavouritesAdapter.setSelectedLocation(LocationPreferences.getCurrentlySelectedLocation(getActivity().getApplicationContext()));
            mFavouritesAdapter.setHeaderEnabled(true);
            setMode(MODE_FAVOURITES);
        }
    }

    /**
     * Shows/hides the progress bar.
     *
     * @param visible
     */
    private void setProgressBarVisible(boolean visible) {
        // Showing is immediate, while hiding is delayed and can be cancelled by a later show.
        if (visible) {
            cancelHideProgressBar();
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            runHideProgressBar();
        }
    }

    /**
     * Connects the search callbacks for searchview.
     */
    private void setSearchViewCallbacks() {
        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * Switches between favourites mode and search mode.
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Setting the mode that is already active changes nothing, so managers are not rebuilt on
        // repeat calls.
        if (mMode != mode) {
            mMode = mode;
            if (MODE_FAVOURITES == mode) {
                setProgressBarVisible(false);
                // Managers are built fresh each time favourites mode is entered, because search
                // mode releases them.
                createDragDropManager();
                createSwipeManager();
                mRecyclerView.setAdapter(mWrappedFavouritesAdapter);

                // Attaches the touch guard, then the swipe manager, then the drag-drop manager to
                // the same RecyclerView.
                mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
                mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
                mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
            } else if (MODE_SEARCH == mode) {
                if (mRecyclerViewDragDropManager != null) {
                    // Ends any drag before the favourites adapter is replaced.
                    mRecyclerViewDragDropManager.cancelDrag();
                }
                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mSearchAdapter);
                }

                // Releases the managers and wrappers after the search adapter has been attached.
                releaseDragDropManager();
                releaseSwipeManager();
                releaseTouchActionGuardManager();
                releaseWrappedFavouritesAdapter();
            } else {
                // Any other mode value leaves the list without an adapter.
                mRecyclerView.setAdapter(null);
            }
        }
    }

    private void startFavouritesLoader() {
        // initLoader reuses an existing loader with this id and delivers its last result again, or
        // creates one through onCreateLoader.
        getLoaderManager().initLoader(LOADER_FAVOURITES, null, this);
    }

    public void updateCurrentLocation(Location location) {
        // Stored so a view created later can still apply it.
        mCurrentDeviceLocation = location;
        if (mFavouritesAdapter != null)
            mFavouritesAdapter.updateCurrentLocation(mCurrentDeviceLocation);
    }

    /**
     * Interface required by activities
     */
    public interface LocationListFragmentListener {
        void onCloseButtonClicked();
    }

    /**
     * Hides the progress bar.
     */
    class RunHideProgressBar implements Runnable {
        @Override
        public void run() {
            // The posted runnable can fire after the view is gone, so the view is checked first.
            if (getView() != null) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
            if (mProgressBarHideRunnable != null) {
                // Clearing the reference leaves cancelHideProgressBar nothing to remove.
                mProgressBarHideRunnable = null;
            }
        }
    }

    /**
     * Runs the search query; posted with a delay.
     */
    class RunSearchQuery implements Runnable {
        private final String mQuery;
        String countryCode = null;

        public RunSearchQuery(String query) {
            mQuery = query;
        }

        @Override
        public void run() {
            // Checks the length again when the delayed run fires.
            if (mQuery.length() >= MIN_SEARCH_CHARACTERS) {
                // Results and failures are sent to the fragment's handler methods; the user's
                // rollover preference is passed with the query.
                mGarvilorRepository.searchForLocations(
                        new GarvilorDataSource.LocationSearchCallback() {
                            @Override
                            public void onLocationSearchResultsNotAvailable() {
                                onLocationsListErrorFromHandler(null);
                            }

                            @Override
                            public void onLocationSearchResultsReceived(final List<Location> locationResults) {
                                onLocationsListReceivedFromHandler(locationResults);
                            }

                            @Override
                            public void onNetworkRequestFinished() {

                            }

                            @Override
                            public void onNetworkRequestStarted() {

                            }
                        },
                        mQuery,
                        TAG,
                        UnitPreferences.getRollover(getActivity()));
            }
        }
    }

}
