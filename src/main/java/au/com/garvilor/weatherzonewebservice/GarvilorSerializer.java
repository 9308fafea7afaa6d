/*
 * Converts a LocalWeather model to and from a representation of type T.
 */
package au.com.garvilor.weatherzonewebservice;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

public interface GarvilorSerializer<T> {
    T serializeLocalWeather(LocalWeather localWeather);

    LocalWeather deserializeLocalWeather(T inString);
}
