/*
 * Defines the trigger events as a sealed hierarchy of Moshi-serialisable data classes. Each
 * subclass covers SDK lifecycle, geotrigger start and stop, fence entry and exit, beacon detection
 * and loss, or tempo update and stop. Each subclass hard-wires one Type constant into the base
 * constructor, so a caller never supplies the event type. When not given, eventTime defaults to
 * the current instant, and localEventTime is then derived from that same eventTime value. Because
 * eventType is not a parameter of any subclass constructor, the generated equals, hashCode, copy
 * and toString of each data class leave it out and rely on the subclass itself to fix it.
 */
package au.com.melmeren.point.model

import au.com.melmeren.application.model.Proximity
import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.UUID

/**
 * @suppress
 */
sealed class TriggerEvent (val eventType: Type,
                           open val applicationState: AppState,
                           open val eventTime: Instant,
                           open val localEventTime: String) {

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class SdkInitEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.SDK_INIT, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class SdkResetEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.SDK_RESET, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class GeoTriggerStartEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.GEO_TRIGGER_START, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class GeoTriggerStopEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.GEO_TRIGGER_STOP, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class FenceEnteredEvent(val fenceId: UUID,
                                 val fenceName: String,
                                 val locations: List<RealLocationDetails>,
                                 override val applicationState: AppState,
                                 override val eventTime: Instant = Instant.now(),
                                 override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.FENCE_ENTERED, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class FenceExitedEvent(val fenceId: UUID,
                                val fenceName: String,
                                val distance: Double,
                                val distanceRequired: Double,
                                val dwellTime: Long,
                                val locations: List<RealLocationDetails>,
                                override val applicationState: AppState,
                                override val eventTime: Instant = Instant.now(),
                                override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.FENCE_EXITED, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class BeaconDetectedEvent(val beaconId: UUID,
                                   val beaconName: String,
                                   val proximity: Proximity,
                                   val locations: List<RealLocationDetails>,
                                   override val applicationState: AppState,
                                   override val eventTime: Instant = Instant.now(),
                                   override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.BEACON_DETECTED, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class BeaconLostEvent(val beaconId: UUID,
                               val beaconName: String,
                               val proximity: Proximity,
                               val dwellTime: Long,
                               val locations: List<RealLocationDetails>,
                               override val applicationState: AppState,
                               override val eventTime: Instant = Instant.now(),
                               override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.BEACON_LOST, applicationState, eventTime, localEventTime)

    /**
     * @suppress
     */
    @JsonClass(generateAdapter = true)
    data class TempoUpdateEvent(val destinationId: String,
                                val locations: List<RealLocationDetails>,
                                override val applicationState: AppState,
                                override val eventTime: Instant = Instant.now(),
                                override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.TEMPO_UPDATE, applicationState, eventTime, localEventTime)

    /**
     * Unlike TempoUpdateEvent, this event carries a stop reason instead of a list of locations. As
     * in the other subclasses, eventTime's default is evaluated before localEventTime's default.
     * So if a caller passes only an explicit eventTime, localEventTime is derived from that passed
     * value and not from the current time.
     */
    @JsonClass(generateAdapter = true)
    data class TempoStopEvent(val destinationId: String,
                              val stopReason: StopReason,
                              override val applicationState: AppState,
                              override val eventTime: Instant = Instant.now(),
                              override val localEventTime: String = toLocalEventTimeString(eventTime)) :
        TriggerEvent(Type.TEMPO_STOP, applicationState, eventTime, localEventTime) {

        // Each constant pairs with a camel-case reason string that need not match the constant's
        // name. For example, STOPPED_BY_APP holds "stoppedByCustomerApp". Renaming a constant
        // leaves its reason string unchanged, while editing a string changes whatever reads
        // reason.
        enum class StopReason(val reason: String) {
            /**
             * Goes with a destination id that is not valid.
             */
            INVALID_DESTINATION_ID("invalidDestinationId"),
            /**
             * Goes with a stop requested by the app that embeds the SDK, not by the SDK itself.
             */
            STOPPED_BY_APP("stoppedByCustomerApp"),
            EXPIRED("expired"),
            SDK_LOGOUT("sdkLogout")
        }
    }

    /**
     * @suppress
     */
    enum class Type(val jsonName: String) {
        /**
         * Each of the ten constants is passed by exactly one of the ten subclasses, so adding an
         * event type means adding both a constant and a subclass that passes it. The jsonName
         * field holds a camel-case form of the constant that may differ from its name.
         */
        FENCE_ENTERED("fenceEntered"),
        FENCE_EXITED("fenceExited"),
        /**
         * Paired with BEACON_LOST. The detected event carries proximity and locations but no dwell
         * time, while the lost event also carries dwellTime.
         */
        BEACON_DETECTED("beaconDetected"),
        BEACON_LOST("beaconLost"),
        /**
         * Used by TempoUpdateEvent, which carries a destination id and locations.
         */
        TEMPO_UPDATE("tempoUpdate"),
        TEMPO_STOP("tempoStop"),
        /**
         * The SDK_INIT and SDK_RESET events carry only the base fields: application state, event
         * time and local event time.
         */
        SDK_INIT("sdkInit"),
        SDK_RESET("sdkReset"),
        /**
         * The two geotrigger constants likewise belong to events with no fields beyond the base
         * ones.
         */
        GEO_TRIGGER_START("geoTriggerStart"),
        GEO_TRIGGER_STOP("geoTriggerStop")
    }
}
