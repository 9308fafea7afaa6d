package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** The warnings in force for a location. */
public class Warnings {
    /**
     * A primitive, so a missing count reads as 0, meaning no warnings.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
