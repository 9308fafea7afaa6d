package repository

import au.com.garvilor.weatherzonewebservice.model.LocalWeather

/** Turns LocalWeather into the form the widget store keeps, and back (null when unreadable). */
interface Serializer<T> {
  fun serialize(localWeather: LocalWeather): T

  fun deserialize(data: T): LocalWeather?
}
