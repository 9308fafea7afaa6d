package dates

import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** Day names and "now" in a location's time zone for the small widget. */
object DateTimeUtils {
  /** Short day name, e.g. "Tue". */
  fun formatDayName(dateTime: DateTime): String = dateTime.dayOfWeek().getAsShortText(Locale.getDefault())

  /**
   * The current time in the given zone, so day and hour fields match that location's local time.
   */
  fun currentDateTime(timeZone: TimeZone): DateTime = DateTime.now(DateTimeZone.forTimeZone(timeZone))
}
