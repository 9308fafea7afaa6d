/*
 * Static layer that keeps a list of location markers and mirrors them on a Google map. setVisible
 * creates the map marker for any entry that lacks one and then shows or hides every entry. clear
 * removes the markers from the map but keeps the list. With no list set, both methods do nothing.
 */
package au.com.garvilor.mobilegisview;

import android.content.Context;

import au.com.garvilor.mobilegisview.model.LocationMarker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

public class WgLocationMarkersLayer extends StaticLayer {

    private List<LocationMarker> mLocationMarkers;

    @Override
    public void prepareData(Context context, GoogleMap googleMap, OkHttpClient okHttpClient, Gson gson) {
    }

    @Override
    public void setVisible(boolean visible, GoogleMap googleMap, Date date) {

        // Null means no list was ever set or added to; an empty list simply loops zero times.
        if (mLocationMarkers == null) {
            return;
        }

        for (LocationMarker locationMarker : mLocationMarkers) {
            // Markers are created even on a hide call, and entries added later are picked up on
            // the next call, because only entries without a marker get one.
            if (!locationMarker.hasMarker()) {
                Marker marker =
                        googleMap.addMarker(locationMarker.getMarkerOptions());
                locationMarker.setGoogleMapMarker(marker);
            }
            locationMarker.setVisible(visible);
        }
    }

    @Override
    public void downloadNextFrame(boolean visible, GoogleMap googleMap, Date date) {

    }

    @Override
    public void clear() {
        if (mLocationMarkers == null) {
            return;
        }

        // Only walks the current list, so markers from a list replaced earlier through
        // setLocationMarkers are not removed by this call.
        for (LocationMarker locationMarker : mLocationMarkers) {
            locationMarker.remove();
        }
    }


    @Override
    public int layerType() {
        return 21;
    }

    @Override
    public void setMaximumGISRequestZoomLevel(int zoomLevel) {
    }


    public List<LocationMarker> getLocationMarkers() {
        return mLocationMarkers;
    }

    /**
     * Replacing the list leaves the old list's markers on the map unless clear runs first.
     */
    public void setLocationMarkers(List<LocationMarker> locationMarkers) {
        mLocationMarkers = locationMarkers;
    }

    public void addLocationMarker(LocationMarker marker){
        // Creates the list on first use, so markers can be added before any list is set.
        if(mLocationMarkers == null){
            mLocationMarkers = new ArrayList<>();
        }

        mLocationMarkers.add(marker);
    }
}
