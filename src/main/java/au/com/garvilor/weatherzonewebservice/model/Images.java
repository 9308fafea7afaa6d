/*
 * Holds one image reference from a response; width and height are primitives, so they read as 0
 * when the response omits them, while the other fields read as null.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** An image (e.g. a synoptic chart) of a response. */
public class Images {
    private String type;
    private String url;
    private int width;
    private int height;
    private DateTime validTime;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public DateTime getValidTime() {
        return validTime;
    }
}
