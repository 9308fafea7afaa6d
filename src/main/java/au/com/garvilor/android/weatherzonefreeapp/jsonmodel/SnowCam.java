package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** A snow camera image of a resort. */
public class SnowCam {
    /**
     * Either field stays null when the response leaves it out.
     */
    private String name;
    private String url;
}
