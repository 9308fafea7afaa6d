package au.com.melmeren.point.model

import org.threeten.bp.Instant

/**
 * A location fix as reported with trigger events.
 */
interface LocationDetails {
    val longitude: Double
    val latitude: Double
    val horizontalAccuracy: Float
    val time: Instant
    /**
     * The nullable values may be missing from a fix; the four above are never null.
     */
    val altitude: Double?
    val verticalAccuracy: Float?
    val bearing: Float?
    val speed: Float?
}
