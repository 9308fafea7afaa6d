package au.com.melmeren.point.model

import com.squareup.moshi.JsonClass

import org.threeten.bp.Instant

/**
 * Moshi generates RealLocationDetailsJsonAdapter from this annotation. The first four properties
 * are required when parsing, and the four nullable ones default to null when their keys are
 * absent.
 */
@JsonClass(generateAdapter = true)
data class RealLocationDetails(
    override val longitude: Double,
    override val latitude: Double,

    /**
     * Horizontal accuracy of the location.
     */
    override val horizontalAccuracy: Float,

    override val time: Instant,

    // Optional values
    override val altitude: Double? = null,
    /**
     * Optional accuracy of the altitude estimate of the location.
     */
    override val verticalAccuracy: Float? = null,
    /**
     * Optional indication of direction.
     */
    override val bearing: Float? = null,
    override val speed: Float? = null
): LocationDetails
