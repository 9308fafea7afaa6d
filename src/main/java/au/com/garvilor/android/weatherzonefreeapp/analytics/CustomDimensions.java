package au.com.garvilor.android.weatherzonefreeapp.analytics;

import java.util.HashMap;
import java.util.Map;

/** Custom dimensions sent with a page view, keyed by the app's dimension number. */
public class CustomDimensions {
    protected final Map<Integer, String> mDimensions = new HashMap<>();

    /**
     * Returns the live map, not a copy, so a caller's changes alter these dimensions.
     */
    public Map<Integer, String> getDimensions() {
        return mDimensions;
    }
}
