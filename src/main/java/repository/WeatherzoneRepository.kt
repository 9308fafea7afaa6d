package repository

import au.com.garvilor.weatherzonewebservice.GarvilorDataSource
import au.com.garvilor.weatherzonewebservice.model.Location

/** Blocking access to the weather repository for workers (call off the main thread). */
class WeatherzoneRepository(private val repository: GarvilorDataSource) {
    /**
     * Runs the synchronous call on the caller's thread, and a null result is passed on unchanged.
     */
    fun getLocalWeather(requestType: Int, location: Location, weatherOptions: String?): GarvilorDataSource.LocalWeatherResult? =
        repository.getLocalWeatherSync(requestType, location, weatherOptions)
}
