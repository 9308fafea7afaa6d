package au.com.melmeren.application.model.indoor;

import au.com.melmeren.application.model.Proximity;

/**
 * A tracked beacon with how close it was found in a scan.
 */
public class BeaconSensorReading {

    private Beacon beacon;
    /**
     * Both fields are null until set, since the no-argument constructor sets nothing.
     */
    private Proximity proximity;

    public BeaconSensorReading() {
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public Proximity getProximity() {
        return proximity;
    }

    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }
}
