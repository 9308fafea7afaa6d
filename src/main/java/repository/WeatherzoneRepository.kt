package repository

import au.com.garvilor.weatherzonewebservice.GarvilorDataSource
import au.com.garvilor.weatherzonewebservice.model.Location

/** The widget data worker's repository: one synchronous local-weather request. */
interface WeatherzoneRepository {
  fun getLocalWeather(requestType: Int, location: Location, weatherOptions: String?): GarvilorDataSource.LocalWeatherResult?
}
