package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** A story of the older API's news list. */
public class NewsItem {
    /**
     * No accessors here; each field is null when the story omits it.
     */
    private String headline;
    private String summary;
    private String url;
}
