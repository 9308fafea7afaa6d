/*
 * Lets the user pick a weather location from one list that shows favourites alone, search results
 * above favourites, or nearby places above favourites, then stores or returns the pick for the
 * screen that opened it. scheduleSearch debounces search requests through a Handler. searchFor
 * either starts a SearchTask, which queries the locations content provider off the main thread, or
 * goes back to favourites. listMode, the three adapters and the searching flag are shared state:
 * setListMode and refreshListMode rebuild the adapters and a MergeAdapter, and the search task
 * writes into whichever search adapter exists when it ends. A tap routes the chosen location,
 * according to intent extras, to a widget, notifications, warnings or the saved favourites, and
 * then the activity finishes.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.model.SavedLocation;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationStore;
import au.com.garvilor.android.weatherzonefreeapp.util.AppUtils;
import au.com.garvilor.android.weatherzonefreeapp.util.LogUtils;

import java.util.ArrayList;

public class LocationsActivityNew extends AppCompatActivity {

    /**
     * Used to post the delayed search.
     */
    private Handler handler = new Handler();
    /**
     * Set as a side effect of createCriteria. When no location service is returned it stays null,
     * and onResume treats that as having no provider.
     */
    private LocationManager locationManager;
    /**
     * Asks for coarse accuracy with no altitude or speed, so any enabled provider that meets
     * coarse accuracy can be chosen by getBestProvider.
     */
    private Criteria criteria;
    /**
     * Adapter for the list in a state where the user is searching for a location.
     */
    private LocationListAdapter searchResultsAdapter;
    /**
     * Rebuilt from the saved locations by setupAdapters on every list rebuild, so it is recreated
     * in every mode, not only mode 0.
     */
    private LocationListAdapter favouritesAdapter;
    /**
     * Only created in mode 2; setupAdapters sets it to null in the other modes.
     */
    private LocationListAdapter nearbyAdapter;
    /**
     * The task currently running, or null after cancelSearch. Only one task is kept, and
     * startSearch cancels the previous one before starting another.
     */
    private SearchTask searchTask;

    private boolean searchForWidget = false;

    /**
     * Assigned in onCreate; each show method replaces its adapter with a new MergeAdapter.
     */
    ListView listView;

    /**
     * Whether a search is in progress.
     */
    private boolean searching = false;

    /**
     * Current list mode:
     * 0 - Favourites
     * 1 - Search results / favourites
     * 2 - Nearby results / favourites
     */
    private int listMode = 0;

    /**
     * True only when the last onResume found an enabled provider and registered locationListener;
     * requestNearbyLocations refuses nearby mode otherwise.
     */
    private boolean locationUpdatesActive = false;

    /**
     * Both start at 0.0 and are set from the last known fix in onResume; nearby mode queries with
     * whatever values they hold at that moment.
     */
    double currentLat, currentLon;

    /**
     * May be null; onStart and trackEvent skip sending when it is.
     */
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Kept as a single instance so that removeCallbacks in scheduleSearch and onPause can match
     * the copy that was posted.
     */
    private Runnable searchRunnable = new SearchRunnable(this);

    /**
     * The same instance goes to requestLocationUpdates and removeUpdates, because removeUpdates
     * only stops updates for the listener object it is given.
     */
    private LocationListener locationListener = new CurrentLocationListener(this);
    protected EditText searchBox;
    private LinearLayout container;

    /**
     * Debounces requests: each call drops any pending run and posts a new one 500 ms later, so
     * only a call followed by 500 ms of quiet actually runs. Calls at 0, 200 and 400 ms produce a
     * single run at 900 ms.
     */
    final void scheduleSearch() {
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500L);
    }

    /**
     * Wires the views and listeners, then calls showFavourites directly, because listMode already
     * starts at 0 and setListMode(0) would do nothing.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GarvilorApplication application = ((GarvilorApplication) getApplication());
        tracker = application.getTracker();

        // Window features must be requested before setContentView. This enables the title-bar
        // progress spinner that setSearching toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity", "onCreate");

        setContentView(R.layout.locations_layout_new);

        ListView listView = (ListView) findViewById(R.id.listview);
        // Stored in the field so that showFavourites, called below, and the other show methods can
        // swap its adapter.
        this.listView = listView;

        listView.setOnItemClickListener(new LocationItemClickListener(this));

        // Also fills the locationManager field that onResume needs; onCreate always runs before
        // onResume.
        criteria = createCriteria();
        searchBox = (EditText) findViewById(R.id.search_textbox);
        container = (LinearLayout) findViewById(R.id.locations_container);
        container.setOnClickListener(new ContainerClickListener(this));

        // Search box has been changed
        searchBox.addTextChangedListener(new SearchTextWatcher(this));

        searchBox.setImeOptions(3);
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
        setDefaultKeyMode(3);

        searchBox.setOnFocusChangeListener(new SearchFocusChangeListener(this));

        searchBox.setOnClickListener(new SearchBoxClickListener(this));
        setDefaultKeyMode(3);

        // Show favourites
        showFavourites();
        // With no favourites the list holds only a heading, so focus moves to the search box
        // instead.
        if (favouritesAdapter.getCount() < 1) {
            searchBox.requestFocus();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Reports a Locations screen view on every start, including returns from other screens, unless
     * tracker is null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (tracker != null) {
            tracker.setScreenName("Locations");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }


    /**
     * Hides the spinner once the window is ready, so it stays off until setSearching(true) is
     * called.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSupportProgressBarIndeterminateVisibility(false);
    }

    private Criteria createCriteria() {
        locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);

        return criteria;
    }

    /**
     * Seeds currentLat and currentLon from the best enabled provider's last fix, then asks for
     * updates at most every 1000 ms or 150 m of movement. A missing location service, or a null or
     * empty provider name, leaves locationUpdatesActive false, so nearby mode is refused until a
     * later resume finds a provider.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (locationManager != null) {
            // Passing true limits the choice to enabled providers; the result is null when none
            // fits the criteria.
            String provider = locationManager.getBestProvider(criteria, true);
            if (!TextUtils.isEmpty(provider)) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                if (lastKnownLocation != null) {
                    LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                            "Setting current lat/lon to last known: " + currentLat + ", "
                                    + currentLon);
                    currentLat = lastKnownLocation.getLatitude();
                    currentLon = lastKnownLocation.getLongitude();
                }
                locationManager.requestLocationUpdates(provider, 1000, 150, locationListener);
                locationUpdatesActive = true;
            } else {
                locationUpdatesActive = false;
            }
        } else {
            locationUpdatesActive = false;
        }
    }

    /**
     * Queries the locations URI with /coords appended, passing latitude then longitude as string
     * selection arguments, and copies every returned row into a GarvilorLocation. A null or empty
     * cursor yields an empty list. It runs on the calling thread, which is the main thread when
     * called from setupAdapters.
     */
    private ArrayList<GarvilorLocation> loadNearbyLocations(double lat, double lon) {
        ArrayList<GarvilorLocation> nearbyLocations = new ArrayList<GarvilorLocation>();
        LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity", "Current lat: "
                + lat + ", Current lon: " + lon);
        Uri uri = Uri.withAppendedPath(AppUtils.getLocationsUri(getApplicationContext()), "coords");
        String[] selectionArgs = new String[]{String.valueOf(lat),
                String.valueOf(lon)};
        // The null projection requests all columns; every column name read below must be present
        // in the provider's result.
        Cursor cursor = getContentResolver().query(uri, null, null, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GarvilorLocation location = new GarvilorLocation();
                    location.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    location.setType(cursor.getString(cursor.getColumnIndex("type")));
                    location.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
                    location.setCountryName(cursor.getString(cursor.getColumnIndex("country_name")));
                    location.setElevation(cursor.getInt(cursor.getColumnIndex("elevation")));
                    location.setLatitude(cursor.getFloat(cursor.getColumnIndex("lat")));
                    location.setLongitude(cursor.getFloat(cursor.getColumnIndex("lon")));
                    location.setName(cursor.getString(cursor.getColumnIndex("name")));
                    location.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                    location.setState(cursor.getString(cursor.getColumnIndex("state")));
                    location.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
                    nearbyLocations.add(location);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return nearbyLocations;
    }

    /**
     * Stops location callbacks and drops any pending debounced search while the screen is hidden;
     * onResume registers for updates again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        handler.removeCallbacks(searchRunnable);
    }

    /**
     * Switches to mode 1 before starting the task so that searchResultsAdapter exists when
     * onPostExecute delivers results. If the list is already in mode 1, the current adapter is
     * reused. THREAD_POOL_EXECUTOR lets the new task start without queuing behind earlier tasks on
     * the serial executor.
     */
    private void startSearch(String newText) {
        setListMode(1);
        if (searching) {
            cancelSearch();
        }
        setSearching(true);
        searchTask = new SearchTask();
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newText);
    }

    /**
     * Searches for the text, or shows the favourites again when it is blank.
     */
    final void searchFor(String text) {
        // Whitespace-only text such as "  " counts as empty and returns to favourites. The text
        // must not be null, because trim is called on it.
        if (TextUtils.isEmpty(text.trim())) {
            setListMode(0);
        } else {
            startSearch(text);
        }
    }

    /**
     * Nearby mode needs the provider registered in onResume; otherwise the no_location_provider
     * message is shown and the mode stays the same. Cancelling stops a search whose results would
     * be dropped anyway, because setupAdapters(2) has already set searchResultsAdapter to null,
     * and onCancelled then turns the spinner off.
     */
    final void requestNearbyLocations() {
        if (locationUpdatesActive) {
            setListMode(2);
            if (searching) {
                cancelSearch();
            }
        } else {
            AppUtils.showMessage(getApplicationContext(), getApplicationContext().getString(R.string.no_location_provider));
        }
    }
    /**
     * Rebuilds only when the mode really changes, so repeated searches in mode 1 keep the same
     * searchResultsAdapter instead of clearing it. Use refreshListMode to force a rebuild. A value
     * other than 0, 1 or 2 is stored but shows nothing new.
     */
    private void setListMode(int mode) {
        if (listMode != mode) {
            listMode = mode;
            if (mode == 0) {
                /* Show Favourites list */
                showFavourites();
            } else if (mode == 1) {
                /* Show Search results */
                showSearchResults();
            } else if (mode == 2) {
                /* Show Nearby locations */
                showNearbyLocations();
            }
        }
    }

    /**
     * Rebuilds the current mode unconditionally and reloads favourites from the store. In mode 1
     * this replaces searchResultsAdapter with an empty one, so earlier results disappear until the
     * next search completes.
     */
    private void refreshListMode() {
        if (listMode == 0) {
            /* Show Favourites list */
            showFavourites();
        } else if (listMode == 1) {
            /* Show Search results */
            showSearchResults();
        } else if (listMode == 2) {
            /* Show Nearby locations */
            showNearbyLocations();
        }
    }

    /**
     * Keeps the searching flag in step with the visual state passed to setSupportProgressBarIndeterminateVisibility; the flag decides
     * whether startSearch cancels a previous task.
     */
    private void setSearching(boolean searching) {
        if (searching) {
            setSupportProgressBarIndeterminateVisibility(true);
            this.searching = true;
        } else {
            setSupportProgressBarIndeterminateVisibility(false);
            this.searching = false;
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled instead of
     * onPostExecute, and onCancelled clears the spinner and the searching flag.
     */
    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Show only the Favourites in the list.
     */
    private void showFavourites() {

        searchForWidget = getIntent().getBooleanExtra("au.com.garvilor.android.weatherzonelib.search_for_widget", false);
        // The list is one heading view followed by the rows of a freshly rebuilt favourites
        // adapter.
        com.commonsware.cwac.merge.MergeAdapter mergedAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        setupAdapters(0);
        if (favouritesAdapter.getCount() < 1) {
        }
        View separator = createSeparatorView(getFavouritesTitle(), false);
        mergedAdapter.addView(separator);
        mergedAdapter.addAdapter(favouritesAdapter);
        mergedAdapter.notifyDataSetChanged();
        listView.setAdapter(mergedAdapter);
    }

    private String getFavouritesTitle() {
        return "Favourite locations";
    }

    /**
     * This is the combined adapter view that will include the search results and favourites in one list.
     */
    private void showSearchResults() {
        // Order in the merged list: search heading, search rows, favourites heading, favourites
        // rows. setupAdapters(1) runs before the search adapter is added, because it is what
        // creates that adapter.
        com.commonsware.cwac.merge.MergeAdapter mergedAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        listView.setAdapter(mergedAdapter);

        View separator = createSeparatorView("Search results", false);
        mergedAdapter.addView(separator);
        setupAdapters(1);
        mergedAdapter.addAdapter(searchResultsAdapter);

        if (favouritesAdapter.getCount() < 1) {
        }

        separator = createSeparatorView(getFavouritesTitle(), false);
        mergedAdapter.addView(separator);
        mergedAdapter.addAdapter(favouritesAdapter);

        listView.setAdapter(mergedAdapter);
    }

    /**
     * This is the combined adapter view that will include the nearby locations and favourites in one list.
     */
    private void showNearbyLocations() {
        com.commonsware.cwac.merge.MergeAdapter mergedAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        listView.setAdapter(mergedAdapter);

        View separator = createSeparatorView("Nearby locations", false);
        mergedAdapter.addView(separator);
        // Queries nearby places synchronously here with currentLat and currentLon, then lays out
        // nearby rows above favourites in the same way as search mode.
        setupAdapters(2);
        mergedAdapter.addAdapter(nearbyAdapter);

        if (favouritesAdapter.getCount() < 1) {
        }

        separator = createSeparatorView(getFavouritesTitle(), false);
        mergedAdapter.addView(separator);
        mergedAdapter.addAdapter(favouritesAdapter);

        listView.setAdapter(mergedAdapter);
    }

    /**
     * Inflates list_separator with no parent and sets its title text. Returns null when no
     * inflater is available, and leaves the title unset when separator_title is not found.
     */
    private View createSeparatorView(String text, boolean updatingLocation) {
        LinearLayout ll = null;
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            ll = (LinearLayout) inflater.inflate(R.layout.list_separator, null);
            TextView title = null;
            if (ll != null) {
                title = (TextView) ll.findViewById(R.id.separator_title);
            }
            if (title != null) {
                title.setText(text);
            }
        }
        return ll;
    }

    /**
     * Result code 99 is the one LocationsEditActivity sets after deleting a favourite. The list is
     * rebuilt so the deleted favourite disappears, and 99 is passed on as this activity's own
     * result so it reaches the caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == 99) {
            refreshListMode();
            setResult(resultCode);
        }
    }

    /**
     * Sets all three adapters to null first, so afterwards only the current mode's adapter and the
     * favourites adapter exist. onSearchResults relies on this to drop results once the list has
     * left mode 1. Favourites are reloaded from LocationStore and resolved through the content
     * provider on every call.
     */
    private void setupAdapters(int modeOn) {
        nearbyAdapter = null;
        searchResultsAdapter = null;
        favouritesAdapter = null;

        if (modeOn == 2) {
            nearbyAdapter = new LocationListAdapter(this);
            ArrayList<GarvilorLocation> nearbyLocations = loadNearbyLocations(currentLat, currentLon);
            nearbyAdapter.setLocations(nearbyLocations);
        }

        if (modeOn == 1) {
            searchResultsAdapter = new LocationListAdapter(this);
        }

        // This local locationManager is the LocationStore singleton, not the LocationManager field
        // of the same name.
        LocationStore locationManager = LocationStore.getInstance();
        ArrayList<SavedLocation> savedLocations = locationManager.getSavedLocations(
                getApplicationContext());
        ArrayList<GarvilorLocation> favouriteLocations = new ArrayList<GarvilorLocation>();
        favouriteLocations = resolveLocations(savedLocations);

        favouritesAdapter = new LocationListAdapter(this);
        favouritesAdapter.setLocations(favouriteLocations);
    }

    /**
     * Looks up each saved location at the locations URI plus /type/code and copies the first row;
     * type "t" and code "42" give the path ending in /t/42. A null cursor for any entry makes the
     * whole method return null, discarding entries already resolved.
     */
    private ArrayList<GarvilorLocation> resolveLocations(ArrayList<SavedLocation> locations) {
        ArrayList<GarvilorLocation> resolvedLocations = new ArrayList<GarvilorLocation>();
        for (SavedLocation sl : locations) {

            // Create the URI to get the location
            Uri uri = Uri.parse(AppUtils.getLocationsUri(getApplicationContext())
                    + "/" + sl.getType() + "/" + sl.getCode());
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                return null;
            } else {
                cursor.moveToFirst();

                GarvilorLocation location = new GarvilorLocation();
                location.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
                location.setCountryName(cursor.getString(cursor.getColumnIndex("country_name")));
                location.setElevation(cursor.getInt(cursor.getColumnIndex("elevation")));
                location.setLatitude(cursor.getFloat(cursor.getColumnIndex("lat")));
                location.setLongitude(cursor.getFloat(cursor.getColumnIndex("lon")));
                location.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                location.setState(cursor.getString(cursor.getColumnIndex("state")));
                location.setCode(cursor.getString(cursor.getColumnIndex("code")));
                location.setType(cursor.getString(cursor.getColumnIndex("type")));
                location.setName(cursor.getString(cursor.getColumnIndex("name")));
                location.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
                cursor.close();
                resolvedLocations.add(location);
            }
        }
        return resolvedLocations;
    }


    /**
     * trackEvent runs after finishWithLocation, so the event is sent even when no location was
     * returned. finish only takes effect after this handler returns.
     */
    public void onLocationItemClicked(ListView l, View v, int position, long id) {
        LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity", "Clicked on list position: "
                + position);

        // Separators are disabled items, so clicks on them are ignored. A row that is not a
        // GarvilorLocation becomes null, and finishWithLocation then does nothing.
        if (l.getAdapter().isEnabled(position)) {
            GarvilorLocation selectedLocation;
            try {
                selectedLocation = (GarvilorLocation) l.getItemAtPosition(position);
            } catch (java.lang.ClassCastException cce) {
                LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity", "Could not cast location from list item");
                selectedLocation = null;
            }

            finishWithLocation(selectedLocation);
            trackEvent("select_location");
        }
    }

    /**
     * Branches on intent extras in a fixed priority: widget, then notifications, then warnings,
     * then adding the location to favourites. Only the widget branch reads save_on_click. Every
     * branch finishes the activity, and a null location does nothing at all.
     */
    private void finishWithLocation(GarvilorLocation loc) {
        if (loc != null) {
            Intent intent = getIntent();

            // Check if we were looking for a widget location
            boolean searchForWidget = intent.getBooleanExtra(
                    "au.com.garvilor.android.weatherzonelib.search_for_widget", false);
            // Check if we should save the location or just send it back
            boolean saveLocation = intent.getBooleanExtra(
                    "au.com.garvilor.android.weatherzonelib.save_on_click", true);
            boolean searchForNotifications = intent.getBooleanExtra(
                    "au.com.garvilor.android.weatherzonelib.search_for_notifications", false);
            boolean searchForWarnings = intent.getBooleanExtra(
                    "au.com.garvilor.android.weatherzonelib.search_for_warnings", false);


            int widgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The app_data bundle is read only when the widget extra is false. It then replaces
            // both the widget flag and widgetId, and widgetId falls back to INVALID_APPWIDGET_ID
            // when the bundle lacks an ID.
            if (!searchForWidget) {
                // Check if we are sending the details back via intent. If so, overwrite values
                Bundle bundle = getIntent().getBundleExtra("app_data");
                if (bundle != null) {
                    searchForWidget = bundle.getBoolean("au.com.garvilor.android.weatherzonelib.search_for_widget",
                            false);
                    widgetId = bundle.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                }
            }

            if (searchForWidget) {
                // Without a valid widget ID nothing is saved and no result is set here. The caller
                // then gets whatever result was set earlier: RESULT_CANCELED by default, or 99
                // after onActivityResult.
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // When saving, the widget preference is written and no result data is set.
                    // Otherwise nothing is saved and the location is returned under KEY_LOCATION
                    // with RESULT_OK.
                    if (saveLocation) {
                        // Save the location for the widget
                        LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                                "Saving app widget location preference: " + widgetId);
                        LocationStore locationManager = LocationStore.getInstance();
                        boolean success = locationManager
                                .setWidgetLocation(getApplicationContext(), widgetId, loc);

                        if (success) {
                            LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                                    "Widget (" + widgetId + ") location set: " + loc.getType() + ", " + loc.getCode());
                        } else {
                            LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                                    "Widget (" + widgetId + ") location not set");
                        }
                    } else {
                        LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                                "Sending location in data package");
                        Intent data = new Intent();
                        data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION",
                                loc);
                        setResult(RESULT_OK, data);
                    }
                }
                finish();
            } else if (searchForNotifications) {
                // RESULT_OK is set even when saving fails; the returned data carries KEY_LOCATION
                // only on success.
                Intent data = new Intent();
                LocationStore locationManager = LocationStore.getInstance();
                boolean success =
                        locationManager.setNotificationsLocation(getApplicationContext(),
                                loc);
                if (success) {
                    LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                            "Set notifications location: " + loc.getType() + ", " + loc.getCode());
                    data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", loc);
                } else {
                    LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                            "Notifications location not set correctly");
                }
                setResult(RESULT_OK, data);
                finish();
            } else if (searchForWarnings) {
                // Follows the same pattern as the notifications branch, but writes the warnings
                // location instead.
                Intent data = new Intent();
                LocationStore locationManager = LocationStore.getInstance();
                boolean success =
                        locationManager.setWarningsLocation(getApplicationContext(),
                                loc);
                if (success) {
                    LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                            "Set warnings location: " + loc.getType() + ", " + loc.getCode());
                    data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", loc);
                } else {
                    LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                            "Warnings location not set correctly");
                }
                setResult(RESULT_OK, data);
                finish();
            } else {
                // Add the selected location to the list of saved locations
                LocationStore locationManager = LocationStore.getInstance();
                locationManager.addSavedLocation(getApplicationContext(), loc, true);

                // Send the details of the item selected to the calling activity
                Intent data = new Intent();
                data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE", loc.getType());
                data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE", loc.getCode());
                data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", loc);

                setResult(RESULT_OK, data);

                finish();
            }
        }
    }

    /**
     * Sends an event with category ui_action, action locations and the given label; nothing is
     * sent when tracker is null.
     */
    private void trackEvent(String action) {
        if (tracker != null) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "locations")
                    .setLabel(action).build());
        }
    }

    /**
     * doInBackground runs on a pool thread and only queries the provider. onPostExecute and
     * onCancelled run on the main thread, where the adapter and spinner may be touched. As an
     * inner class, it reads the activity's searchResultsAdapter as it is when the task ends, not
     * as it was when the task started.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<GarvilorLocation>> {
        @Override
        protected ArrayList<GarvilorLocation> doInBackground(String... params) {
            return searchLocations(params);
        }

        @Override
        protected void onPostExecute(ArrayList<GarvilorLocation> garvilorLocations) {
            onSearchResults(garvilorLocations);
        }

        /**
         * Only the first term is used. It is trimmed, and if it is empty after trimming the method
         * returns null rather than an empty list, which onSearchResults treats as nothing to show.
         * The term is the single selection argument to the base locations URI, and rows are copied
         * in cursor order.
         */
        protected ArrayList<GarvilorLocation> searchLocations(String... searchTerm
        ) {
            LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                    "Started search task");
            String term = null;
            ArrayList<GarvilorLocation> locations = null;
            if (searchTerm.length > 0) {
                term = searchTerm[0];
            }
            term = term.trim();
            if (!TextUtils.isEmpty(term)) {
                locations = new ArrayList<GarvilorLocation>();
                Uri uri = AppUtils.getLocationsUri(getApplicationContext());
                String[] selectionArgs = new String[]{term};
                Cursor cursor = getContentResolver().query(uri, null, null, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            GarvilorLocation location = new GarvilorLocation();
                            location.setCode(cursor.getString(cursor.getColumnIndex("code")));
                            location.setType(cursor.getString(cursor.getColumnIndex("type")));
                            location.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
                            location.setCountryName(cursor.getString(cursor.getColumnIndex("country_name")));
                            location.setElevation(cursor.getInt(cursor.getColumnIndex("elevation")));
                            location.setLatitude(cursor.getFloat(cursor.getColumnIndex("lat")));
                            location.setLongitude(cursor.getFloat(cursor.getColumnIndex("lon")));
                            location.setName(cursor.getString(cursor.getColumnIndex("name")));
                            location.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                            location.setState(cursor.getString(cursor.getColumnIndex("state")));
                            location.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
                            locations.add(location);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            return locations;
        }

        /**
         * This should only be called by the SearchTask class if searching is successful.
         *
         * @param result The search result.
         */
        protected void onSearchResults(ArrayList<GarvilorLocation> result) {
            // A null result leaves the list as it was; in every case the spinner and the searching
            // flag are cleared.
            if (result != null) {
                if (searchResultsAdapter != null) {
                    searchResultsAdapter.setLocations(result);
                    searchResultsAdapter.notifyDataSetChanged();
                    LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity",
                            "Search results received. Updating list");
                }
            }
            setSearching(false);
        }

        @Override
        protected void onCancelled() {
            setSearching(false);
            LogUtils.log(Log.DEBUG, "GarvilorLocationsActivity", "Current search cancelled");
        }
    }
}
