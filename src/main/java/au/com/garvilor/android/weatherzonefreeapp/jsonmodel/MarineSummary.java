package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** Summary of a marine forecast period. */
public class MarineSummary {
    /**
     * Both fields have no accessor here and stay null when omitted.
     */
    private String period;
    private String text;
}
