/*
 * Lists locations from a content provider in one of three modes: favourites, a text search, or
 * places near a given Location. Each show method puts a search type (0, 1 or 2) and its inputs in
 * a Bundle and restarts loader 0. onCreateLoader turns that bundle into a CursorLoader on the
 * matching provider URI, and onLoadFinished hands the cursor to the inner CursorAdapter, which
 * binds name, country and region into each row. The show methods also change the text of the
 * header, the empty view and the action bar, so onCreateView must have run before any of them is
 * called, because they use headerView and emptyView. Menu actions go to the
 * LocationSelectionListener given through setListener.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.LocationsSearchActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

/**
 * A Fragment to show search results.
 */
public class SearchResultsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Last title passed to setActionBarTitle; onResume reapplies it so the action bar shows the
     * current mode when the fragment comes back.
     */
    private int title = R.string.select_location; //title of the action bar.
    /**
     * May be null; the edit and nearby menu actions are then ignored.
     */
    LocationSelectionListener listener;

    public interface LocationSelectionListener{
        void onLocationSelected(GarvilorLocation item);
        void onNearbyRequested();
        void onEditRequested();
    }

    private TextView headerView;
    private TextView emptyView;
    private ListView resultsList;

    private SearchResultsAdapter adapter;

    /**
     * Default Constructor.
     */
    public SearchResultsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.locations_search_layout, container, false);

        resultsList = (ListView) fragmentView.findViewById(R.id.locations_result_list);
        // Inflated with no parent because the list, not the layout, owns it as a header row; this
        // shifts list positions by one against adapter positions.
        headerView = (TextView) inflater.inflate(R.layout.favourites_header, null);
        // Starts with no cursor, so the list shows the empty view until the first load finishes.
        adapter = new SearchResultsAdapter(getActivity(),null,0);
        // Added before setAdapter, which older platform versions require for header views.
        resultsList.addHeaderView(headerView);
        resultsList.setAdapter(adapter);

        emptyView = (TextView) fragmentView.findViewById(R.id.locations_search_empty);
        resultsList.setEmptyView(emptyView);
        attachItemClickListener();

        return fragmentView;
    }

    /**
     * Show Search Results
     * @param searchString
     */
    public void showSearchResults(String searchString){

        Bundle queryBundle = new Bundle();
        // These key strings must match the ones onCreateLoader reads, or the query arrives as null
        // and the type falls back to 0, the favourites query.
        queryBundle.putString("au.com.garvilor.android.weatherzonelib.KEY_SEARCH_QUERY", searchString);
        queryBundle.putInt("KEY_SEARCH_TYPE",1);
        // All modes share loader id 0, so restarting it replaces the previous mode's loader and
        // only the latest request's rows reach the list.
        getLoaderManager().restartLoader(0, queryBundle, this);

        headerView.setText(R.string.search_results);
        emptyView.setText(R.string.no_search_results);
        setActionBarTitle(R.string.search_results);
    }

    /**
     * Show locations user has marked as favourites.
     */
    public void showFavourites(){

        Bundle queryBundle = new Bundle();
        queryBundle.putInt("KEY_SEARCH_TYPE",0);
        getLoaderManager().restartLoader(0, queryBundle, this);

        headerView.setText(R.string.favourite_locations);
        emptyView.setText(R.string.no_favourites);
        setActionBarTitle(R.string.select_location);

    }

    /**
     * Show locations Nearby.
     */
    public void showNearby(Location myLocation){

       Bundle queryBundle = new Bundle();
       queryBundle.putInt("KEY_SEARCH_TYPE",2);
       // May be null; onCreateLoader then queries with an empty Location, whose latitude and
       // longitude are both 0.0.
       queryBundle.putParcelable("KEY_LOCATION",myLocation);
       getLoaderManager().restartLoader(0, queryBundle, this);

       headerView.setText(R.string.nearby_locations);
       emptyView.setText(R.string.no_nearby);
       setActionBarTitle(R.string.nearby_locations);
    }



    private void attachItemClickListener() {

        resultsList.setOnItemClickListener(new ResultItemClickListener(this));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        // Retrieve the SearchView and plug it into SearchManager
        final Activity activity = getActivity();
        // The menu can be built while the fragment has no activity; the search view is then left
        // unconfigured.
        if (null != activity) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView =(SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

            // Uses the searchable configuration of the host activity's component, so a submitted
            // query goes to that activity rather than to this fragment.
            SearchableInfo info = searchManager.getSearchableInfo(activity.getComponentName());
            searchView.setSearchableInfo(info);
            searchView.setIconifiedByDefault(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_edit){
            if(listener !=null){ listener.onEditRequested();}
        } else if(item.getItemId() == R.id.action_nearby){
            if(listener !=null){ listener.onNearbyRequested();}

        }
        // Returns true for every item, so the selection counts as handled whichever branch ran.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for any id other than 0, for an unknown search type, or when the fragment has
        // no activity; the LoaderManager then gets no loader.
        Loader<Cursor> loader = null;
        if(id ==0){
            String search = null;

            // search type: 0 = favourites, 1 = text search, 2 = nearby
            int searchType = 0;
            if(args!=null){ searchType = args.getInt("KEY_SEARCH_TYPE", 0); }
            if(searchType==0){
                Activity activity = getActivity();
                Context context = null;
                // The application context is used so that the loader, which can outlive this
                // fragment, holds no reference to the activity.
                if(activity != null){ context = activity.getApplicationContext(); }

                if(context != null){
                    Uri uri = Uri.parse("content://au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider/favourites");
                    // No projection, selection or sort order is given, so the provider decides the
                    // columns and order of the favourite rows.
                    loader = new CursorLoader(context, uri, null, null, null, null);
                }
            } else if(searchType==1){
                Activity activity = getActivity();
                Context context = null;
                    if(activity != null){ context = activity.getApplicationContext();}

                if(context != null){
                    if(args != null){ search = args.getString("au.com.garvilor.android.weatherzonelib.KEY_SEARCH_QUERY"); }
                    Uri uri = Uri.parse("content://au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider/locations");
                    // The search text is the only selection argument and the selection is null, so
                    // the provider's locations URI decides how to apply it; a missing query gives
                    // an array that holds one null.
                    String[] selectionArgs = {search};
                    loader = new CursorLoader(context, uri, null, null, selectionArgs , null);
                }
            } else if(searchType==2){
                Activity activity = getActivity();
                Context context = null;
                if(activity != null){ context = activity.getApplicationContext();}

                if(context != null){
                    if(args != null){
                        Location myLocation = args.getParcelable("KEY_LOCATION");
                        // With no location given, both coordinates become "0.0", so selectionArgs
                        // is {"0.0", "0.0"}.
                        if(myLocation == null){ myLocation = new Location(""); }
                        String latitude = String.valueOf(myLocation.getLatitude());
                        String longitude = String.valueOf(myLocation.getLongitude());
                        Uri uri = Uri.parse("content://au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider/locations/coords");
                        // Latitude comes first, then longitude, both as strings from
                        // String.valueOf.
                        String[] selectionArgs = {latitude,longitude};
                        loader = new CursorLoader(context, uri, null, null, selectionArgs, null);
                    }
                }
            }

        }
        return loader;
    }

    public void setListener(LocationSelectionListener listener){
        this.listener = listener;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Delegates to the public onLoadResult, which can also be called directly with a cursor.
        onLoadResult(loader, data);
    }

    public void onLoadResult(Loader<Cursor> loader, Cursor data){
        if(data!=null){
            Logger.log(Log.DEBUG, "SkycastSearchResultsFragment", "Load finished. Items count: " + data.getCount());
            // Sets the adapter again in case an earlier null result removed it.
            resultsList.setAdapter(adapter);
            // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
            // closes the cursors it delivers.
            adapter.swapCursor(data);

        } else {
            Logger.log(Log.DEBUG, "SkycastSearchResultsFragment", "load finished empty");
            // With no cursor the list is left without an adapter until the next load that is not
            // null.
            resultsList.setAdapter(null);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, so no rows are read
        // from a closed cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(title);
    }

    private void setActionBarTitle(int title) {
        // The host must be an AppCompatActivity; any other activity makes this cast throw
        // ClassCastException.
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().setTitle(title);
        }
        // The title is stored even when the fragment has no activity, so onResume can apply it
        // later.
        if (this.title != title) {
            this.title = title;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebuilds the activity's options menu so that this fragment's items are added to it.
        activity.invalidateOptionsMenu();
    }

    /**
     * Binds each provider row to the search_result layout; getItem turns a row into a
     * GarvilorLocation.
     */
    class SearchResultsAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public SearchResultsAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
            // Looked up once here so newView does not fetch the service for each row.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView name = (TextView) view.findViewById(R.id.search_result_name);
            TextView country = (TextView) view.findViewById(R.id.search_result_country);
            TextView region = (TextView) view.findViewById(R.id.search_result_region);

            String nameString = cursor.getString(cursor.getColumnIndex("name"));
            // The name passes through ApiConfig.truncate with the arguments 23 and 0 before it is
            // shown.
            nameString = ApiConfig.truncate(nameString,23,0);
            // Name and country are set only when they are not empty; region is always set.
            if(!TextUtils.isEmpty(nameString)){
                name.setText(nameString);
            }

            String countryString = cursor.getString(cursor.getColumnIndex("country_name"));
            if(!TextUtils.isEmpty(countryString)){
                country.setText(countryString);
            }

            String stateString = cursor.getString(cursor.getColumnIndex("state"));
            // State "NSW" with postcode "2000" shows "NSW, 2000"; a null state with the same
            // postcode shows ", 2000"; with no postcode the state is shown alone.
            stateString = (stateString==null) ? "" : stateString;
            String postcodeString = cursor.getString(cursor.getColumnIndex("postcode"));
            if(!TextUtils.isEmpty(postcodeString)){
                stateString = stateString + ", " + postcodeString;
            }
            region.setText(stateString);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without attaching it to parent; the list adds the view and bindView fills
            // it.
            return inflater.inflate(R.layout.search_result,parent,false);
        }

        /**
         * Position is taken as an adapter position without the header; a failed move returns an
         * empty GarvilorLocation instead of null.
         */
        @Override
        public Object getItem(int position) {
            GarvilorLocation location = new GarvilorLocation();
            Cursor cursor = getCursor();
            if(cursor.moveToPosition(position)){
                return LocationsSearchActivity.cursorToLocation(cursor);
            }
            return location;
        }
    }
}
