package au.com.garvilor.android.weatherzonefreeapp;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.fragments.SearchResultsFragment;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationStore;
import au.com.garvilor.android.weatherzonelib.LocationsEditActivity;

/**
 * The older location search: favourites, search results from the system search and nearby
 * locations; a picked location is added to the favourites and returned.
 */
public class LocationsSearchActivity extends AppCompatActivity implements SearchResultsFragment.LocationSelectionListener {
    private SearchResultsFragment fragment;
    private Intent pendingIntent;

    public static GarvilorLocation cursorToLocation(Cursor cursor) {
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
        int district = cursor.getColumnIndex("district");
        if (district >= 0) {
            location.setDistrict(cursor.getString(district));
        }
        return location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        fragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment == null) {
            fragment = new SearchResultsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }
        fragment.setListener(this);
        pendingIntent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingIntent != null) {
            if (Intent.ACTION_SEARCH.equals(pendingIntent.getAction())) {
                fragment.showSearchResults(pendingIntent.getStringExtra(SearchManager.QUERY));
            } else {
                fragment.showFavourites();
            }
            pendingIntent = null;
        }
    }

    @Override
    public void onLocationSelected(GarvilorLocation item) {
        LocationStore.getInstance().addSavedLocation(getApplicationContext(), item, true);
        Intent data = new Intent();
        data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE", item.getType());
        data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE", item.getCode());
        data.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onNearbyRequested() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        fragment.showNearby(best);
    }

    @Override
    public void onEditRequested() {
        startActivityForResult(new Intent(this, LocationsEditActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == LocationsEditActivity.RESULT_REORDERED_LOCATIONS) {
            fragment.showFavourites();
        }
    }
}
