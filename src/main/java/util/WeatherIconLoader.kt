package util

import android.content.Context
import android.widget.RemoteViews
import au.com.garvilor.android.weatherzonefreeapp.icons.WeatherIconMap
import au.com.garvilor.android.weatherzonefreeapp.utils.DrawableUtils

/**
 * Shows a weather icon code of the newer widgets' data in a widget ImageView. Code n is the n-th
 * (from 1) of ICON_NAMES; codes above 100 are the night version of code - 100.
 */
object WeatherIconLoader {
  private val ICON_NAMES = listOf(
    "sunny", "clear", "mostly_sunny", "mostly_clear", "cloud_increasing", "mostly_cloudy", "cloudy", "overcast",
    "fog", "drizzle", "shower", "windy_with_rain", "rain", "heavy_rain", "thunderstorms", "late_thunder",
    "snow", "windy", "hazy", "frost"
  )

  fun setWeatherIcon(context: Context, remoteViews: RemoteViews, viewId: Int, code: Int) {
    // For example, 103 is the night icon of code 3, mostly_sunny.
    val night = code > 100
    // Codes 0, 21 to 100, above 120 and negatives find no name, and the view keeps its image.
    val name = ICON_NAMES.getOrNull((if (night) code - 100 else code) - 1) ?: return
    // A name missing from the chosen map also leaves the view unchanged.
    val icon = (if (night) WeatherIconMap.NIGHT_ICONS else WeatherIconMap.DAY_ICONS)[name] ?: return
    DrawableUtils.setRemoteViewsVectorDrawable(context, remoteViews, viewId, icon)
  }
}
