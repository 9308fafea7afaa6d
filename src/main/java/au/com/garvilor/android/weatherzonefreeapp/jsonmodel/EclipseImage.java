package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** One creative of an eclipse ad, by screen density (e.g. "android_xxhdpi"). */
public class EclipseImage {
    /**
     * Either field stays null when the response leaves it out.
     */
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
