/*
 * Holds the details of a zone check-in or check-out: the zone's id, name and description, a
 * direction flag, a flag for notifying the application, a suppression time in seconds and a set of
 * suppression rules. Equality and hash code are built from these same seven fields, so two actions
 * with matching values compare equal and hash alike.
 */
package au.com.melmeren.application.model.action;

import b4.b_2;

import e4.a_2;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import l3.Equality;

/**
 * <p>
 * Action for checking in to or out of a zone.
 * </p>
 *
 */
public class ZoneCheckInOutAction extends b_2 implements Serializable {

    private String zoneId;
    private String zoneName;
    /**
     * Starts as an empty HashSet, so a new action holds no rules rather than null.
     */
    private Set<a_2> suppressRules = new HashSet<a_2>();
    private String zoneDescription;
    private boolean checkOut;
    private boolean notifyApplication;
    private double suppressionSeconds;

    public ZoneCheckInOutAction() {
    }

    public boolean isCheckOut() {
        return checkOut;
    }

    public void setCheckOut(boolean checkOut) {
        this.checkOut = checkOut;
    }

    public void setNotifyApplication(boolean notifyApplication) {
        this.notifyApplication = notifyApplication;
    }

    public double getSuppressionSeconds() {
        return suppressionSeconds;
    }

    public void setSuppressionSeconds(double suppressionSeconds) {
        this.suppressionSeconds = suppressionSeconds;
    }

    /**
     * Gets the id of the zone.
     * 
     * @return id of the zone
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * @param zoneId
     *            the zoneId to set
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Gets the name of the zone.
     * 
     * @return name of the zone
     */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * @param zoneName
     *            the zoneName to set
     */
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Sets the description of the zone
     * 
     * @param description
     *            the description for the zone
     */
    public void setZoneDescription(String description) {
        zoneDescription = description;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact same class, so a subclass instance is never equal to a plain
        // ZoneCheckInOutAction; unlike the message and URL actions, the superclass's equals is not
        // consulted, so inherited state plays no part in the comparison.
        if (other == null || ZoneCheckInOutAction.class != other.getClass()) {
            return false;
        }

        ZoneCheckInOutAction that = (ZoneCheckInOutAction) other;

        if (checkOut != that.checkOut) {
            return false;
        }
        if (notifyApplication != that.notifyApplication) {
            return false;
        }
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, which
        // matches the bit-based hashing of this field in hashCode.
        if (Double.compare(that.suppressionSeconds, suppressionSeconds) != 0) {
            return false;
        }
        // A null set equals only another null set; otherwise the two sets are compared through
        // Equality.equal.
        if (!(suppressRules != null ? Equality.equal(suppressRules, that.suppressRules) : that.suppressRules == null)) {
            return false;
        }
        if (zoneId != null ? !zoneId.equals(that.zoneId) : that.zoneId != null) {
            return false;
        }
        if (zoneName != null ? !zoneName.equals(that.zoneName) : that.zoneName != null) {
            return false;
        }
        return zoneDescription != null ? zoneDescription.equals(that.zoneDescription) : that.zoneDescription == null;

    }

    @Override
    public int hashCode() {
        // Mixes each field in turn with a multiplier of 31, starting from 0; for example checkOut
        // true and notifyApplication false give 1 and then 31 before the remaining fields are
        // added.
        int result = 0;
        result = 31 * result + (checkOut ? 1 : 0);
        result = 31 * result + (notifyApplication ? 1 : 0);
        result = 31 * result + (suppressRules != null ? j4.Hashes.hash(suppressRules) : 0);
        long temp;
        // Folds the 64 bits of the double into an int by XOR-ing its high and low halves, the same
        // scheme Double.hashCode uses.
        temp = Double.doubleToLongBits(suppressionSeconds);
        result = 31 * result + (int) (temp ^ temp >>> 32);
        result = 31 * result + (zoneId != null ? zoneId.hashCode() : 0);
        result = 31 * result + (zoneName != null ? zoneName.hashCode() : 0);
        result = 31 * result + (zoneDescription != null ? zoneDescription.hashCode() : 0);
        return result;
    }
}
