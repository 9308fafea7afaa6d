package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** An extreme of the day ("Min temp", "Max temp", "Highest gust"). */
public class Extreme {
    private String type;
    /**
     * Boxed, so a missing value stays null rather than reading as zero.
     */
    private Double value;

    public String getType() {
        return type;
    }

    public Double getValue() {
        return value;
    }
}
