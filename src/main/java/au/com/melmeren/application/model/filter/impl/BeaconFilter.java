/*
 * Filter that matches a set of beacon sensor readings against one configured beacon and a
 * proximity limit, and exposes that beacon as its spatial object and its sort key. Equality uses
 * the filter id and the beacon, while hashing uses the beacon alone.
 */
package au.com.melmeren.application.model.filter.impl;

import android.content.Context;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.filter.CriterionKeys;
import au.com.melmeren.application.model.indoor.Beacon;
import au.com.melmeren.application.model.indoor.BeaconSensorReading;
import au.com.melmeren.model.geo.ISpatialObject;

import c4.a_2;
import c4.d_2;

import java.io.Serializable;
import java.util.Set;

import m3.c_2;

public class BeaconFilter extends a_2<Set<BeaconSensorReading>> implements d_2, Comparable, Serializable {

    private Beacon beacon;
    private Proximity proximity;
    private c_2 state = c_2.ACTIVE;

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

    @Override
    public boolean evaluateInternal(Context context, Set<BeaconSensorReading> externalInputs) {
        // Returns true at the first reading for this filter's beacon that has no proximity or
        // whose proximity ordinal is at most the filter's; e.g. a limit with ordinal 1 accepts
        // readings with ordinal 0 or 1 but not 2. An empty set gives false, and the filter's
        // proximity must be set once a matching reading carries a proximity.
        for (BeaconSensorReading beaconSensorReading : externalInputs) {
            Beacon readingBeacon = beaconSensorReading.getBeacon();
            if (readingBeacon.equals(beacon)) {
                if (beaconSensorReading.getProximity() == null) {
                    return true;
                } else {
                    if (beaconSensorReading.getProximity().ordinal() <= proximity.ordinal()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BeaconFilter)) {
            return false;
        }

        BeaconFilter that = (BeaconFilter) o;

        // The other filter's getId() must not return null, since equals is called on it directly.
        if (!that.getId().equals(getId())) {
            return false;
        }

        return beacon != null ? l3.Equality.equal(beacon, that.beacon) : that.beacon == null;

    }

    @Override
    public ISpatialObject getSpatialObject() {
        return beacon;
    }

    @Override
    public int hashCode() {
        return beacon != null ? j4.Hashes.hash(beacon) : 0;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by beacon id against both beacon and fence filters, so mixed filter collections
        // can be sorted; any other type compares as 0, and this filter's beacon must be set.
        if (o instanceof BeaconFilter) {
            return this.getBeacon().getID().compareTo(((BeaconFilter) o).getBeacon().getID());
        }
        if (o instanceof FenceFilter) {
            return this.getBeacon().getID().compareTo(((FenceFilter) o).getFence().getID());
        }
        return 0;
    }

    @Override
    public String getCriterionProviderKey() {
        return CriterionKeys.Beacons.toString();
    }
}
