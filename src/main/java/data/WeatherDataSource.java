package data;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import org.joda.time.DateTime;

/** The weather data source as the map screen sees it (callbacks named for loading). */
public interface WeatherDataSource {

    /**
     * WeatherRepository maps each GarvilorDataSource callback one-to-one onto these.
     */
    interface LocalWeatherCallback {
        void onLoadingStarted();

        void onLoadingFinished();

        void onLocalWeatherLoaded(LocalWeather localWeather, DateTime fetchedTime);

        void onDataNotAvailable();
    }
}
