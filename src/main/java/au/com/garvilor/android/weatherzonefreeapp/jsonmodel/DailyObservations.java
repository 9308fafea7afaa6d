/*
 * Wraps a location and its daily observations parsed from JSON, with null-safe helpers for the
 * location name, the month of the first day, and a list copy.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.ArrayList;
import java.util.Arrays;

public class DailyObservations {

    private Location related_location;
    private DailyObservation[] days;

    public DailyObservations() {
    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public DailyObservation[] getDays() {
        return days;
    }

    public void setDays(DailyObservation[] days) {
        this.days = days;
    }

    public String getLocationName() {
        return related_location != null ? related_location.getName() : null;
    }

    public String getMonthName() {
        return (days != null) && (days.length > 0) ? days[0].getMonthName() : null;
    }

    /**
     * Copies into a new ArrayList, so list edits leave days untouched; an empty array gives an
     * empty list, null gives null.
     */
    public ArrayList<DailyObservation> getDailyObservationList() {
        return days != null ? new ArrayList<DailyObservation>(Arrays.asList(days)) : null;
    }
}
