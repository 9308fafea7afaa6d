package i6

import android.content.Context
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences
import util.TemperatureFormatter

/** The medium widget's access to the user's temperature unit. */
object SettingsHelper {
  /**
   * Delegates to UserPreferences, and nothing is cached here.
   */
  fun temperatureUnit(context: Context): TemperatureFormatter.TemperatureUnit = UserPreferences.getTemperatureUnit(context)
}
