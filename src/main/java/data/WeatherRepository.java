/*
 * Adapts the remote repository's local-weather callback to the map screen's WeatherDataSource
 * callback. A request goes straight to the repository, and each of its four events is forwarded to
 * the matching loading callback.
 */
package data;

import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import org.joda.time.DateTime;

/** The weather repository (GarvilorDataSource) behind WeatherDataSource's callbacks. */
public class WeatherRepository implements WeatherDataSource {
    private final GarvilorDataSource mRepository;

    public WeatherRepository(GarvilorDataSource repository) {
        mRepository = repository;
    }

    /** enablePollen is passed on nowhere, as in GarvilorRepository.getLocalWeatherFromRemoteDataSource. */
    public void getLocalWeather(final LocalWeatherCallback callback, int requestType, Location location,
                                boolean enablePollen, String rollover) {
        // The anonymous adapter maps each event to one call: received to loaded, not available to
        // data not available, and request started and finished to loading started and finished.
        // When and in what order these fire is up to the repository.
        mRepository.getLocalWeather(new GarvilorDataSource.LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                callback.onLocalWeatherLoaded(localWeather, fetchedTime);
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onDataNotAvailable();
            }

            @Override
            public void onNetworkRequestStarted() {
                callback.onLoadingStarted();
            }

            @Override
            public void onNetworkRequestFinished() {
                callback.onLoadingFinished();
            }
        }, requestType, location, rollover);
    }
}
