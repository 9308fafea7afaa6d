package v6

import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** Day labels of the medium widget's forecast rows. */
object DateFormatter {
  /** "Today" / "Tomorrow" relative to now in [timeZone], else the short day name; [fullName] gives the long one. */
  fun formatDayLabel(date: DateTime, timeZone: TimeZone, fullName: Boolean): String {
    val zone = DateTimeZone.forTimeZone(timeZone)
    // Both dates are taken in timeZone, so the labels change at that zone's midnight, not the
    // device's.
    val day = date.withZone(zone).toLocalDate()
    val today = currentDateTime(timeZone).toLocalDate()
    return when (day) {
      today -> "Today"
      today.plusDays(1) -> "Tomorrow"
      else -> if (fullName) day.dayOfWeek().getAsText(Locale.getDefault()) else day.dayOfWeek().getAsShortText(Locale.getDefault())
    }
  }

  fun currentDateTime(timeZone: TimeZone): DateTime = DateTime.now(DateTimeZone.forTimeZone(timeZone))
}
