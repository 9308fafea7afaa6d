package au.com.garvilor.android.weatherzonefreeapp

import android.content.Context
import au.com.garvilor.weatherzonewebservice.GarvilorGsonStringSerializer
import repository.Serializer
import repository.WeatherzoneRepository

/** The widget worker's weather source and serializer: the same ones that [Injection] provides. */
object DependencyProvider {

    /**
     * Each call wraps a new WeatherzoneRepository around the data source that Injection returns.
     */
    @JvmStatic
    fun provideGarvilorRepository(context: Context): WeatherzoneRepository =
        WeatherzoneRepository(Injection.provideGarvilorRepository(context))

    /**
     * This is the same serializer instance that Injection.provideGsonStringSerializer returns.
     */
    @JvmStatic
    fun provideGsonStringSerializer(): Serializer<String> = GarvilorGsonStringSerializer.getInstance()
}
