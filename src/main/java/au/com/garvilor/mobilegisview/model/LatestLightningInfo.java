/*
 * Holds one lightning strike's position and event type, read-only; nothing here sets the fields,
 * so they come from deserialization or stay 0 and null.
 */
package au.com.garvilor.mobilegisview.model;

/** One recent lightning strike. */
public class LatestLightningInfo {
    private double latitude;
    private double longitude;
    private String event_type;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getEvent_type() {
        return event_type;
    }
}
