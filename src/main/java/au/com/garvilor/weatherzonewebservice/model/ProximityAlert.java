/*
 * Read-only record of one lightning strike: its distance, direction and time. No method in the
 * class assigns any field.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** A lightning strike near a location. */
public class ProximityAlert {
    private double distance;
    private String direction;
    private DateTime time;

    public double getDistance() {
        return distance;
    }

    public String getDirection() {
        return direction;
    }

    public DateTime getTime() {
        return time;
    }
}
