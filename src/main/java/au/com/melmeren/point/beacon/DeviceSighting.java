package au.com.melmeren.point.beacon;

import au.com.melmeren.application.model.Proximity;

/**
 * One BLE device seen during a scan: its address and received signal strength (dBm).
 */
public class DeviceSighting {

    private final String address;
    private final int rssi;

    public DeviceSighting(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Proximity from the signal strength against the beacon's calibrated power at 1 m (txPower,
     * dBm), by the log-distance path-loss estimate d = 10^((txPower - rssi) / 20): under 0.5 m is
     * Immediate, up to 4 m Near, beyond that Far. A zero reading tells nothing: Unknown.
     */
    public Proximity getProximity(int txPower) {
        if (rssi == 0) {
            return Proximity.Unknown;
        }
        // With txPower -59 and rssi -71 this is 10^(12/20) ≈ 3.98 m, Near; rssi -79 gives 10^1 =
        // 10 m, Far.
        double distance = Math.pow(10d, (txPower - rssi) / 20d);
        if (distance < 0.5d) {
            return Proximity.Immediate;
        }
        // Exactly 4 m still counts as Near.
        return distance <= 4d ? Proximity.Near : Proximity.Far;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceSighting)) {
            return false;
        }
        DeviceSighting that = (DeviceSighting) o;
        // The signal strength is part of equality, so one device seen at two strengths counts as
        // two sightings in a set.
        return rssi == that.rssi && (address != null ? address.equals(that.address) : that.address == null);
    }

    @Override
    public int hashCode() {
        return 31 * (address != null ? address.hashCode() : 0) + rssi;
    }
}
