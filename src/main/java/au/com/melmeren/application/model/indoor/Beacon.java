/*
 * Data object for a single beacon: its name, description, location, type, range, MAC address,
 * status, major and minor numbers, transmit power, proximity UUID and a private flag. Its spatial
 * shape, returned by getGeometry, is a circle around the location sized by location accuracy plus
 * range and built once on first request. Equality compares the superclass state and every one of
 * these fields except the cached geometry.
 */
package au.com.melmeren.application.model.indoor;

import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;

import java.util.UUID;

import m3.b_2;

/**
 * <p>
 * Represents a Beacon with its identity, location and signal settings.
 * </p>
 */
public class Beacon extends b_2 implements ISpatialObject {

    private String name;
    private String description;
    private Location location;
    private BeaconType type;
    private int range;
    private String macAddress;
    private String status;
    private int major;
    private int minor;
    /**
     * Defaults to 1 instead of 0 when no transmit power is set.
     */
    private int txPower = 1;
    private UUID proximityUUID;
    private boolean isPrivate = false;

    /**
     * Cached result of getGeometry; null until the first call.
     */
    private Geometry geometry;

    public Beacon() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getRange() {
        return range;
    }

    @Override
    public Geometry getGeometry() {

        // Built only on the first call and then reused, so setLocation or setRange calls made
        // afterwards do not change the returned circle.
        if (geometry == null) {
            if (location == null) {
                // Without a location the beacon is treated as a zero-radius circle at the origin.
                geometry = new Circle(Point.Origin, 0d);
            } else {
                // Radius is location accuracy plus range; e.g. an accuracy of 5 and a range of 10
                // give a circle of radius 15 around the location's point.
                geometry = new Circle(location.getPoint(), location.getAccuracy() + range);
            }
        }

        return geometry;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setProximityUUID(UUID proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setType(BeaconType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a Beacon, and then defers
        // to the superclass check before comparing the fields.
        if (o == null || Beacon.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Beacon beacon = (Beacon) o;

        if (range != beacon.range) {
            return false;
        }
        if (major != beacon.major) {
            return false;
        }
        if (minor != beacon.minor) {
            return false;
        }
        if (txPower != beacon.txPower) {
            return false;
        }
        if (isPrivate != beacon.isPrivate) {
            return false;
        }
        if (proximityUUID != null ? !proximityUUID.equals(beacon.proximityUUID) : beacon.proximityUUID != null) {
            return false;
        }
        if (name != null ? !name.equals(beacon.name) : beacon.name != null) {
            return false;
        }
        if (description != null ? !description.equals(beacon.description) : beacon.description != null) {
            return false;
        }
        if (type != null ? !type.equals(beacon.type) : beacon.type != null) {
            return false;
        }
        if (macAddress != null ? !macAddress.equals(beacon.macAddress) : beacon.macAddress != null) {
            return false;
        }
        if (status != null ? !status.equals(beacon.status) : beacon.status != null) {
            return false;
        }
        return location != null ? location.equals(beacon.location) : beacon.location == null;

    }
}
