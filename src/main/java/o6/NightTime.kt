package o6

import org.joda.time.DateTime
import util.TimeFormatter

/** Whether [now] falls outside sunrise..sunset (the medium widget's night icons and texts). */
fun isNightTimeForSource(now: DateTime?, sunrise: DateTime?, sunset: DateTime?): Boolean = TimeFormatter.isNight(now, sunrise, sunset)
