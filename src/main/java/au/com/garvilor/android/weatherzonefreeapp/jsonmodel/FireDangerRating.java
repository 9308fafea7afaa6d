/*
 * Pairs a location with a fire danger rating string; Forecast exposes the rating through
 * getFireDangerRating, which gives null when this object is absent.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class FireDangerRating {

    private Location related_location;
    private String rating;

    public FireDangerRating() {
    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
