package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

/** A moon phase and when it occurs. */
public class Phase {
    private String phase;
    /**
     * A Date holds only an instant; the zone of the source text is not kept.
     */
    private Date date;
}
