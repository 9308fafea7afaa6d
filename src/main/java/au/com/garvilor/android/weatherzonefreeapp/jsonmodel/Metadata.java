package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** Response metadata of the older API. */
public class Metadata {
    /**
     * Kept as raw text; it is not parsed into a date.
     */
    private String response_time;
}
