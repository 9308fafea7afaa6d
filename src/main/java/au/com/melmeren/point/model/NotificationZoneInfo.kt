package au.com.melmeren.point.model

import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * Defines model of Zone Information, including Zone ID, Zone Name and Custom Data.
 */
@JsonClass(generateAdapter = true)
data class NotificationZoneInfo(
    /**
     * Indicates the notification zone ID.
     */
    val id: UUID,
    /**
     * Indicates the notification zone name.
     */
    val name: String,
    /**
     * Indicates the notification zone custom data.
     */
    val customData: Map<String, String>
)
