package au.com.melmeren.point.model

import com.squareup.moshi.Json

/**
 * Indicator of the notification type.
 */
enum class NotificationType {

    /**
     * Indicate event notification as zone entry.
     */
    @Json(name = "entry")
    ENTRY,

    /**
     * Indicate event notification as zone exit.
     */
    @Json(name = "exit")
    EXIT,

    /**
     * Indicate event notification as tempo.
     */
    @Json(name = "tempo")
    TEMPO,

    /**
     * Indicate event notification as lifecycle.
     */
    @Json(name = "lifecycle")
    LIFECYCLE,
}
