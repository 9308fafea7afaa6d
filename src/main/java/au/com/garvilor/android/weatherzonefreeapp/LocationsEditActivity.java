/*
 * Shows the saved favourite locations in a list where a long press offers a single Delete action.
 * Favourites are read from LocationStore, looked up through the locations content provider and
 * handed to FavouritesAdapter. Deleting removes the row from that adapter, saves through it and
 * sets result code 99, which LocationsActivityNew's onActivityResult checks for before rebuilding
 * its list. The OK button is wired to OkButtonClickListener.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.garvilor.android.weatherzonefreeapp.model.SavedLocation;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationStore;
import au.com.garvilor.android.weatherzonefreeapp.util.AppUtils;
import au.com.garvilor.android.weatherzonefreeapp.util.LogUtils;

import java.util.ArrayList;

public class LocationsEditActivity extends ListActivity {

    /**
     * Whether the favourites have changed. If so, then it requires saving.
     */
    private boolean dirty = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_edit_layout);

        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(getListView());

        loadFavourites();
        setupOkButton();
    }

    private void setupOkButton() {
        Button ok = (Button) findViewById(R.id.ok_button);
        if (ok != null) {
            ok.setOnClickListener(new OkButtonClickListener(this));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Builds a menu only for the list view, and only when its adapter is a FavouritesAdapter.
        // The menu has the location's name as its header and a single Delete item with id 0. A
        // failed cast is logged and no item is added.
        if (v.getId() == android.R.id.list) {
            // Remove favourite
            FavouritesAdapter lv = null;

            try {
                lv = (FavouritesAdapter) getListAdapter();
            } catch (ClassCastException e) {
                LogUtils.logException("GarvilorLocationsEditActivity",
                        "Could not get favourites adapter", e);
            }

            if (lv != null) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                GarvilorLocation location = lv.getLocation(
                        info.position);
                menu.setHeaderTitle(location.getName());
                menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.delete));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        if (info != null) {
            removeFavourite(info.position);
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the adapter from the store each time. resolveLocations here skips failed lookups
     * and returns a list, never null.
     */
    private void loadFavourites() {
        ArrayList<SavedLocation> locations = LocationStore.getInstance().getSavedLocations(
                getApplicationContext());
        ArrayList<GarvilorLocation> resolvedLocations = new ArrayList<GarvilorLocation>();
        resolvedLocations = resolveLocations(locations);

        FavouritesAdapter favourites = new FavouritesAdapter(this, resolvedLocations);
        ListView lv = getListView();
        setListAdapter(favourites);
    }

    /**
     * Same lookup as in LocationsActivityNew except that district is not read. Each cursor is closed
     * once its row is copied. A favourite whose lookup yields no cursor is left out.
     */
    private ArrayList<GarvilorLocation> resolveLocations(ArrayList<SavedLocation> locations) {
        ArrayList<GarvilorLocation> resolvedLocations = new ArrayList<GarvilorLocation>();
        for (SavedLocation sl : locations) {

            // Create a URI to get the location
            Uri uri = Uri.parse(AppUtils.getLocationsUri(getApplicationContext())
                    + "/" + sl.getType() + "/" + sl.getCode());
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                continue;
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
                cursor.close();
                resolvedLocations.add(location);
            }
        }
        return resolvedLocations;
    }

    /**
     * Removes the row, then saves through the adapter so the store matches the list, then
     * invalidateViews redraws the visible rows. An adapter that is not a FavouritesAdapter leaves
     * everything unchanged and sets no result.
     */
    private void removeFavourite(int index) {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof FavouritesAdapter) {
            FavouritesAdapter favourites = (FavouritesAdapter) adapter;

            favourites.removeLocation(index);
            // Saves favourites
            favourites.save(getApplicationContext());
            getListView().invalidateViews();
            dirty = true;
            setResult(99);
        }
    }
}
