package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Date;

/**
 * Listener for the {@link GISViewFragment}
 */
public interface GISViewCallback {

    /**
     * Callback when the animation layers have new timestamps
     *
     * @param layerType int layer type
     */
    void onAnimatorReceived(int layerType);

    /**
     * Callback when "My Location" was clicked but was not enabled on the device
     */
    void onMyLocationPermissionNotAvailable();

    /**
     * Callback when a new animation layer has started downloading and displaying a new frame
     *
     * @param index     the index of the frame
     * @param timestamp the current timestamp for the frame
     */
    void onFrameDisplayed(int index, Date timestamp);

    /**
     * Callback when the map view is ready to start displaying layers
     *
     * @param googleMap a new GoogleMap view
     */
    void onMapReady(GoogleMap googleMap);

    /**
     * Callback when the animator has failed
     */
    void onAnimatorFailure();

    /**
     * Reports every camera move so the host can track the visible map region.
     */
    void onCameraPositionChange(CameraPosition cameraPosition);
}
