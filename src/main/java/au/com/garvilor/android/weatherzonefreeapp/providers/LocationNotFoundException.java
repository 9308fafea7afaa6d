package au.com.garvilor.android.weatherzonefreeapp.providers;

/**
 * No location of the locations database has the given name and postcode.
 */
public class LocationNotFoundException extends Exception {
    /**
     * Checked, so every caller of DataProvider.getLocation has to handle a failed lookup.
     */
    public LocationNotFoundException(String message) {
        super(message);
    }
}
