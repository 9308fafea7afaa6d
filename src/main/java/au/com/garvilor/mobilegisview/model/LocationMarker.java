/*
 * Pairs a map point and its type label with the Google Map marker drawn for it. Callers build
 * MarkerOptions from the point, add them to a map themselves and attach the returned Marker
 * through setGoogleMapMarker; setVisible and remove then act on that marker and do nothing while
 * none is attached.
 */
package au.com.garvilor.mobilegisview.model;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** A point on the map (a place or a lightning strike) and the Google Map marker showing it. */
public class LocationMarker {
    private double lat;
    private double lng;
    private String type;
    private Marker googleMapMarker;

    public LocationMarker() {
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean hasMarker() {
        return googleMapMarker != null;
    }

    public void setGoogleMapMarker(Marker marker) {
        googleMapMarker = marker;
    }

    public void setVisible(boolean visible) {
        if (googleMapMarker != null) googleMapMarker.setVisible(visible);
    }

    public void remove() {
        if (googleMapMarker != null) {
            googleMapMarker.remove();
            // Clearing the reference makes hasMarker false, so the point can get a new marker
            // later.
            googleMapMarker = null;
        }
    }

    public MarkerOptions getMarkerOptions() {
        return new MarkerOptions().position(new LatLng(lat, lng)).title(type);
    }

    /** Lightning strikes in yellow (cloud to ground) or orange (in cloud), places in the default colour. */
    public MarkerOptions getMarkerOptions(Context context, String type) {
        // Colours by the type argument, not the field: non-null text containing "cloud" but not
        // "ground", in any case, gives orange, and other non-null text gives yellow; e.g. "In
        // Cloud" is orange and "Cloud to Ground" is yellow. Null keeps the default marker.
        MarkerOptions options = getMarkerOptions();
        if (type != null) {
            options.icon(BitmapDescriptorFactory.defaultMarker(type.toLowerCase().contains("cloud")
                    && !type.toLowerCase().contains("ground")
                    ? BitmapDescriptorFactory.HUE_ORANGE : BitmapDescriptorFactory.HUE_YELLOW));
        }
        return options;
    }
}
