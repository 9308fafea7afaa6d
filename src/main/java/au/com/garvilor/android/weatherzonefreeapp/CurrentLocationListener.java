/*
 * Location listener that copies each fix's latitude and longitude into the given
 * LocationsActivityNew's currentLat and currentLon fields. Status and provider changes are
 * ignored.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps LocationsActivityNew's position, used for the nearby list, up to date.
 */
class CurrentLocationListener implements LocationListener {
    private final LocationsActivityNew activity;

    CurrentLocationListener(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites both fields; nothing is kept from earlier fixes and no fix is
        // filtered.
        activity.currentLat = location.getLatitude();
        activity.currentLon = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
