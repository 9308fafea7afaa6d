/*
 * Copies the parts of a LocalWeather that the small widget draws into plain nested data classes,
 * with nulls kept where the source has none.
 */
package widgetdata

import au.com.garvilor.weatherzonewebservice.model.LocalWeather
import au.com.garvilor.weatherzonewebservice.model.Location
import org.joda.time.DateTime

/** What the small widget shows of a widget's cached LocalWeather: current conditions, daily temperatures, place. */
data class WidgetsDataHolder(
  val conditions: Conditions?,
  val forecasts: List<DayForecast>,
  val location: Location?
) {
  data class Conditions(
    val temperature: Double?,
    val sunMoonData: SunMoonData?,
    val dayIconCode: Int?,
    val nightIconCode: Int?,
    val dayDescription: String?,
    val nightDescription: String?
  )

  data class SunMoonData(val sunrise: DateTime?, val sunset: DateTime?)

  data class DayForecast(val dailyTemperatures: DailyTemperatures?)

  data class DailyTemperatures(val date: DateTime?, val min: Int?, val max: Int?)

  companion object {
    @JvmStatic
    fun from(localWeather: LocalWeather): WidgetsDataHolder = WidgetsDataHolder(
      localWeather.current?.let { current ->
        Conditions(
          current.temperature,
          current.sunMoon?.let { SunMoonData(it.sunrise, it.sunset) },
          current.dayIconCode,
          current.nightIconCode,
          current.dayDescription,
          current.nightDescription
        )
      },
      localWeather.forecasts.orEmpty().map { forecast ->
        DayForecast(forecast.temperatures?.let { DailyTemperatures(forecast.date, it.min, it.max) })
      },
      localWeather.location
    )
  }
}
