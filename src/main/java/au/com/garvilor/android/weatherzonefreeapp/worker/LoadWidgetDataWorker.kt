/*
 * Refreshes the stored weather for one id as a background coroutine job. doWork reads the id,
 * creates the repository and serializer, reads the cached weather, then fetches fresh weather for
 * the id's stored location and caches it as a serialized string. It succeeds if either fresh or
 * cached weather exists. The helpers depend on the two lateinit fields, so they must run only
 * after doWork assigns them.
 */
package au.com.garvilor.android.weatherzonefreeapp.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.garvilor.android.weatherzonefreeapp.DependencyProvider
import au.com.garvilor.weatherzonewebservice.model.LocalWeather
import au.com.garvilor.weatherzonewebservice.model.Location
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences
import preferences.WidgetPreferences
import repository.Serializer
import repository.WeatherzoneRepository

class LoadWidgetDataWorker(
  private val context: Context,
  workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {
  /**
   * Assigned at the start of doWork, so calling either helper first throws
   * UninitializedPropertyAccessException.
   */
  lateinit var mGarvilorRepository: WeatherzoneRepository
  lateinit var mSerializer: Serializer<String>

  private val tag: String? = LoadWidgetDataWorker::class.simpleName

  private fun loadCachedWeather(widgetId: Int, context: Context): LocalWeather? {
    val weatherStr: String? = WidgetPreferences.getWeatherData(context, widgetId)
    // Returns null when nothing is stored for this id, without calling the serializer.
    return weatherStr?.let { mSerializer.deserialize(it) }
  }

  private fun fetchAndCacheWeather(
    widgetId: Int,
    location: Location,
    context: Context
  ): LocalWeather? {
    val weatherData =
      mGarvilorRepository.getLocalWeather(
        9,
        location,
        UserPreferences.getWeatherOptions(context)
      )
    // Only a non-null result overwrites the cache, so a failed fetch keeps the earlier entry and
    // logs a warning.
    weatherData?.localWeather?.let {
      WidgetPreferences.setWeatherData(
        context,
        widgetId,
        mSerializer.serialize(it)
      )
    } ?: Log.w(tag, "LoadWidgetDataWorker: getData(): localWeather is null")
    return weatherData?.localWeather
  }

  override suspend fun doWork(): Result {
    // Falls back to -1 when the input data has no such key.
    val widgetId = inputData.getInt("app-widget-id", -1)
    "LoadWidgetDataWorker: widgetID = ${widgetId}"
    mGarvilorRepository = DependencyProvider.provideGarvilorRepository(context)
    mSerializer = DependencyProvider.provideGsonStringSerializer()

    // Read before the fetch so the earlier cache entry is kept as a fallback if the fetch returns
    // null.
    val cachedWeather =  loadCachedWeather(widgetId, context)
    val location = WidgetPreferences.getLocation(context, widgetId)
    val freshWeather = if (location != null) {
      fetchAndCacheWeather(
        widgetId,
        location,
        context
      )
    } else {
      Log.w(tag, "LoadWidgetDataWorker: Location is NULL")
      null
    }
    // Succeeds when either freshly fetched or cached weather is available.
    return (freshWeather ?: cachedWeather)?.let {
      Result.success()
    } ?: Result.failure()
  }

  companion object
}
