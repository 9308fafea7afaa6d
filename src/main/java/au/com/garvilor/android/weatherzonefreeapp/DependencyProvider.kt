package au.com.garvilor.android.weatherzonefreeapp

import android.content.Context
import au.com.garvilor.weatherzonewebservice.model.LocalWeather
import au.com.garvilor.weatherzonewebservice.model.Location
import repository.Serializer
import repository.WeatherzoneRepository

/** The workers' access to the web-service data: Injection's repository and serializer under the workers' interfaces. */
object DependencyProvider {
  fun provideGarvilorRepository(context: Context): WeatherzoneRepository {
    val repository = Injection.provideGarvilorRepository(context)
    return object : WeatherzoneRepository {
      override fun getLocalWeather(requestType: Int, location: Location, weatherOptions: String?) =
        repository.getLocalWeatherSync(requestType, location, weatherOptions)
    }
  }

  fun provideGsonStringSerializer(): Serializer<String> {
    val serializer = Injection.provideGsonStringSerializer()
    return object : Serializer<String> {
      override fun serialize(localWeather: LocalWeather): String = serializer.serializeLocalWeather(localWeather)

      override fun deserialize(data: String): LocalWeather? = serializer.deserializeLocalWeather(data)
    }
  }
}
