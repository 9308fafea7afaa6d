package au.com.garvilor.weatherzonewebservice.model.animator;

import org.joda.time.DateTime;

/** One image of an animator layer, valid at its timestamp. */
public class Frame {
    /**
     * Layer lookups treat a null timestamp as at or before any time.
     */
    private DateTime timestamp;
    private String image;

    public DateTime getTimestamp() {
        return timestamp;
    }

    public String getImage() {
        return image;
    }
}
