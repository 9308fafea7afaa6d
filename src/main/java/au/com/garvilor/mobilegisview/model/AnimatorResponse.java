package au.com.garvilor.mobilegisview.model;

import java.util.Date;

/** The map server's answer about a layer's latest frame. */
public class AnimatorResponse {
    /**
     * Null when the response has no timestamp.
     */
    private Date timestamp;

    public Date getTimestamp() {
        return timestamp;
    }
}
