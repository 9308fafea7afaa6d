package au.com.garvilor.android.weatherzonefreeapp

import android.content.Context
import au.com.garvilor.weatherzonewebservice.GarvilorGsonStringSerializer
import repository.Serializer
import repository.WeatherzoneRepository

/** The workers' access to the web-service data: Injection's repository and serializer under the workers' types. */
object DependencyProvider {
  fun provideGarvilorRepository(context: Context): WeatherzoneRepository =
    WeatherzoneRepository(Injection.provideGarvilorRepository(context))

  fun provideGsonStringSerializer(): Serializer<String> = GarvilorGsonStringSerializer.getInstance()
}
