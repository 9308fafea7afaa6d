/*
 * Describes the device platform as three strings: the OS name, which defaults to Android; the
 * running OS release; and a device model constant. Equality covers all three fields, and Moshi
 * uses a generated adapter for it.
 */
package au.com.melmeren.point.model

import android.os.Build
import com.squareup.moshi.JsonClass
import constants.PointServiceConstants

@JsonClass(generateAdapter = true)
class DeviceInfo(
        val os: String = "Android",

        val osVersion: String = Build.VERSION.RELEASE,

        val deviceType: String = PointServiceConstants.DEVICE_MODEL

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DeviceInfo) return false

        return os == other.os && osVersion == other.osVersion && deviceType == other.deviceType
    }

    /**
     * Combines the three field hashes with multiplier 31 so that instances equal under equals
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = os.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + deviceType.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceInfo(os=$os, osVersion=$osVersion, deviceType=$deviceType)"
    }
}
