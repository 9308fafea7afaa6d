package au.com.garvilor.weatherzonewebservice.model.ugc;

/** A user-submitted weather photo shown on the home page. */
public class UGCImage {
    /**
     * No setters; the values stay as the object was built.
     */
    private String url;
    private String caption;
    private String author;

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public String getAuthor() {
        return author;
    }
}
