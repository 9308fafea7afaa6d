/*
 * Sealed base of trigger events held back for sending later, so a when over its subtypes can be
 * exhaustive.
 */
package au.com.melmeren.point.model

import au.com.melmeren.model.geo.ISpatialObject
import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * A trigger event kept until it can be sent.
 */
sealed class PendingEvent {

    /**
     * Moshi generates the JSON adapter for this class.
     */
    @JsonClass(generateAdapter = true)
    data class PendingBeaconEvent(
        val zoneInfo: NotificationZoneInfo,
        val triggerChainId: UUID,
        val spatialObject: ISpatialObject,
        val beaconDetected: TriggerEvent.BeaconDetectedEvent
    ) : PendingEvent()
}
