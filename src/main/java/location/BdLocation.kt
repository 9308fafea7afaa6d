package location

import au.com.melmeren.model.geo.Point

/**
 * A location fix inside the location SDK: position, speed (m/s), bearing (degrees) and time (ms).
 */
class BdLocation(
    val point: Point,
    private val speed: Float,
    private val bearing: Float,
    private val timeStamp: Long
) {
    /**
     * Speed is in m/s, and no range is checked here.
     */
    fun speed(): Float = speed

    fun bearing(): Float = bearing

    fun timeStamp(): Long = timeStamp
}
