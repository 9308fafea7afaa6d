package au.com.melmeren.application.model.indoor;

/**
 * How a beacon identifies itself: by iBeacon UUID/major/minor, or only by its MAC address.
 */
public enum BeaconType {
    IBEACON,
    /**
     * These beacons have no UUID, major or minor to match on.
     */
    MAC_ADDRESS
}
