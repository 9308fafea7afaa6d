/*
 * Holds a location's daily extremes and picks out single ones by their type label. Each of the
 * three getters calls searchExtremes with a fixed label and gets the first Extreme whose type
 * matches it, or null when none does.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class DailyExtremes {
    private Extreme[] extremes;
    private Location related_location;

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public Extreme[] getExtremes() {
        return this.extremes;
    }

    public void setExtremes(Extreme[] extremes) {
        this.extremes = extremes;
    }

    public Extreme getMinTemp() {
        return searchExtremes("Min temp");
    }

    public Extreme getMaxTemp() {
        return searchExtremes("Max temp");
    }

    public Extreme getHighestGust() {
        return searchExtremes("Highest gust");
    }

    /**
     * The comparison starts from the label, so an Extreme with a null type is skipped; when labels
     * repeat, only the first match is returned.
     */
    private Extreme searchExtremes(String oCode) {
        for (Extreme oExtreme : extremes) {
            if (oCode.equals(oExtreme.getType())) {
                return oExtreme;
            }
        }
        return null;

    }


}
