package au.com.garvilor.android.weatherzonefreeapp.interfaces;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * Told when the user picks a location; the weather is null when none was loaded for it.
 */
public interface LocationOperationListener {
    /**
     * Location here is the web service model type, not GarvilorLocation.
     */
    void onLocationSelected(Location location, LocalWeather weather);
}
