package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;

import au.com.garvilor.weatherzonewebservice.model.Location;

/** The saved location of the ski and snow screen: the app's chosen location. */
public class LocationPrefs {

    /**
     * Shares storage with LocationPreferences, so there is no separate ski location.
     */
    public static Location getSavedLocation(Context context) {
        return LocationPreferences.getCurrentlySelectedLocation(context);
    }
}
