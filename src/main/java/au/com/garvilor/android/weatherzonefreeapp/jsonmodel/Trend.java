package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** Change of the observed values over the last hours. */
public class Trend {
    /**
     * Boxed, so a value missing from the response stays null, not zero.
     */
    private Double temperature;
    private Double dew_point;
    private Double pressure;
    private Double wind_speed;
}
