package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** One frame of an on-the-fly radar animation. */
public class OTFFrame {
    /**
     * A primitive, so a missing timestamp reads as 0, the epoch.
     */
    private long timestamp;
    private String url;

    /** Epoch milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }
}
