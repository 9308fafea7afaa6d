package au.com.garvilor.android.weatherzonefreeapp.services;

import android.content.Context;

/** Service helpers of the large widget. */
public class Utils {

    /**
     * Keeps the background location updates running while a widget or notification follows the
     * current location (and stops them otherwise), so "my location" widgets get fresh fixes.
     */
    public static void startLocationJob(Context context, int jobId) {
        // Whether to start or stop is decided inside, from the context alone.
        RegisterLocationUpdateService.startOrStopBackgroundUpdates(context);
    }
}
