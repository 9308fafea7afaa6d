package au.com.garvilor.android.weatherzonefreeapp.analytics;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

/** Custom dimensions of a local-weather page: the location shown, when there is one. */
public class LocalWeatherDimensions extends CustomDimensions {

    public LocalWeatherDimensions(LocalWeather localWeather) {
        // A null localWeather leaves the map empty, so no location dimensions are sent.
        if (localWeather != null) {
            // Dimension 1 holds the location name and dimension 2 its state.
            mDimensions.put(1, localWeather.getName());
            mDimensions.put(2, localWeather.getState());
        }
    }
}
