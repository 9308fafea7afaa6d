package au.com.melmeren.point.model

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * The event time in the device's time zone, ISO-8601 with its offset, e.g. 2026-01-02T13:04:05+11:00.
 */
fun toLocalEventTimeString(eventTime: Instant): String =
    DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(eventTime.atZone(ZoneId.systemDefault()))
