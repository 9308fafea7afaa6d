package preferences

import android.content.Context
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs
import au.com.garvilor.weatherzonewebservice.model.Location

/** The workers' view of the widget store (WidgetPrefs): per-widget cached weather JSON and location. */
object WidgetPreferences {
  /**
   * Null means this widget has nothing cached yet, and cachedWeather in WidgetPreferenceStore then
   * returns null too.
   */
  fun getWeatherData(context: Context, appWidgetId: Int): String? = WidgetPrefs.getCachedData(context, appWidgetId)

  fun setWeatherData(context: Context, appWidgetId: Int, data: String) = WidgetPrefs.setCachedData(context, appWidgetId, data)

  /**
   * Null when no location has been stored for this widget.
   */
  fun getLocation(context: Context, appWidgetId: Int): Location? = WidgetPrefs.getWidgetLocation(context, appWidgetId)
}
