package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.fragments.LocationListFragment;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.LocationOperationListener;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationContentValues;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import org.joda.time.DateTime;

/**
 * Picks or manages locations. With a widget or notification action it only returns the picked
 * location; from the intro, or with no action, the pick is saved, becomes the current location
 * and is returned together with its weather.
 */
public class LocationListActivity extends AppCompatActivity
        implements LocationOperationListener, LocationListFragment.LocationListFragmentListener {
    public static final String ACTION_SELECT_WIDGET_LOCATION = "au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION";
    public static final String ACTION_SELECT_NOTIFICATION_LOCATION = "au.com.garvilor.android.v5.SELECT_CURRENT_WEATHER_NOTIFICATION_LOCATION";
    public static final String ACTION_SELECT_LOCATION_FROM_INTRO = "au.com.garvilor.android.v5.SELECT_LOCATION_FROM_INTRO";
    public static final String EXTRA_LOCATION = "au.com.garvilor.weatherzonewebservice.location";
    public static final String EXTRA_WEATHER = "au.com.garvilor.weatherzonewebservice.weather";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, LocationListFragment.newInstance(getIntent().getAction()))
                    .commit();
        }
    }

    private boolean onlyReturnsLocation() {
        String action = getIntent().getAction();
        return ACTION_SELECT_WIDGET_LOCATION.equals(action) || ACTION_SELECT_NOTIFICATION_LOCATION.equals(action);
    }

    @Override
    public void onLocationSelected(final Location location, LocalWeather weather) {
        if (onlyReturnsLocation()) {
            finishWithLocation(location, weather);
            return;
        }
        if (location.isFollowMe()) {
            // "My location": the home follows the device.
            LocationPreferences.setCurrentlySelectedLocation(this, location);
            finishWithLocation(location, weather);
            return;
        }
        new LocationContentValues().putLocation(location).insert(getContentResolver());
        LocationPreferences.setCurrentlySelectedLocation(this, location);
        if (weather != null) {
            finishWithLocation(location, weather);
            return;
        }
        Injection.provideGarvilorRepository(getApplicationContext()).getLocalWeather(new GarvilorDataSource.LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                finishWithLocation(location, localWeather);
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                finishWithLocation(location, null);
            }

            @Override
            public void onNetworkRequestStarted() {
            }

            @Override
            public void onNetworkRequestFinished() {
            }
        }, GarvilorDataSource.REQUEST_TYPE_SEARCH_PAGE, location, UnitPreferences.getRollover(this));
    }

    private void finishWithLocation(Location location, LocalWeather weather) {
        if (isFinishing()) return;
        Intent data = new Intent();
        if (location != null) data.putExtra(EXTRA_LOCATION, (Parcelable) location);
        if (weather != null) data.putExtra(EXTRA_WEATHER, (Parcelable) weather);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCloseButtonClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
