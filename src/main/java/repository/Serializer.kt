package repository

import au.com.garvilor.weatherzonewebservice.model.LocalWeather

/** Turns a LocalWeather into a stored form and back (null when the stored form can't be read). */
interface Serializer<T> {
    /**
     * T is the stored form, for example a JSON string.
     */
    fun serialize(localWeather: LocalWeather): T
    /**
     * Unreadable data gives null instead of an exception.
     */
    fun deserialize(stored: T): LocalWeather?
}
