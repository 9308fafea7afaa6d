package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** A lift of a snow resort and whether it runs. */
public class SnowLift {
    private String name;
    /**
     * Kept as raw text; no set of statuses is enforced here.
     */
    private String status;
}
