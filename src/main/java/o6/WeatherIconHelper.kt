package o6

import android.content.Context
import android.widget.RemoteViews
import util.WeatherIconLoader

/** The medium widget's icon setter; the same codes as WeatherIconLoader. */
object WeatherIconHelper {
  /**
   * Codes that WeatherIconLoader can't map leave the view's current image unchanged.
   */
  fun setWidgetIcon(context: Context, remoteViews: RemoteViews, viewId: Int, code: Int) =
    WeatherIconLoader.setWeatherIcon(context, remoteViews, viewId, code)
}
