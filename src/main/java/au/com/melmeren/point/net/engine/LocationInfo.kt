/*
 * Captures one location fix (latitude, longitude, speed, bearing and timestamp) as an immutable
 * Parcelable value. It can be built from a BdLocation or restored from a parcel. writeToParcel and
 * LocationInfoCreator use the same fixed order of primitive writes.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import location.BdLocation

/**
 * A read-only data structure to hold location information.
 */
class LocationInfo(
    private val latitude: Double,
    private val longitude: Double,
    private val speed: Float,
    private val bearing: Float,
    private val timeStamp: Long
) : Parcelable {

    /**
     * Takes the coordinates from the fix's point, and the speed, bearing and timestamp from the
     * fix itself. All of them are primitives, so later changes to the fix do not reach this
     * object.
     */
    constructor(bdLocation: BdLocation) : this (
        bdLocation.point.latitude,
        bdLocation.point.longitude,
        bdLocation.speed(),
        bdLocation.bearing(),
        bdLocation.timeStamp()
    )

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is LocationInfo) return false

        // compareTo is used instead of == so that NaN equals NaN and 0.0 differs from -0.0. This
        // matches the bit-based hashes below.
        return this.latitude.compareTo(other.latitude) == 0 &&
                this.longitude.compareTo(other.longitude) == 0 &&
                this.speed.compareTo(other.speed) == 0 &&
                this.bearing.compareTo(other.bearing) == 0 &&
                this.timeStamp == other.timeStamp
    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        // Each Double is folded into an Int by XORing the high and low halves of its bit pattern,
        // as Double.hashCode does.
        temp = java.lang.Double.doubleToLongBits(this.latitude)
        result = (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(this.longitude)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + this.speed.hashCode()
        result = 31 * result + this.bearing.hashCode()
        result = 31 * result + this.timeStamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocationInfo{" +
                "latitude=" + this.latitude +
                ", longitude=" + this.longitude +
                ", speed=" + this.speed +
                ", bearing=" + this.bearing +
                ", timeStamp=" + this.timeStamp +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(this.latitude)
        dest.writeDouble(this.longitude)
        dest.writeFloat(this.speed)
        dest.writeFloat(this.bearing)
        dest.writeLong(this.timeStamp)
    }

    companion object {

        @JvmField
        val CREATOR: Creator<LocationInfo> = LocationInfoCreator()
    }

    class LocationInfoCreator : Creator<LocationInfo> {

        override fun createFromParcel(source: Parcel): LocationInfo {
            // Reads back the doubles, floats and long in the order writeToParcel wrote them. Any
            // change to one side must be made on the other as well.
            return LocationInfo(
                latitude = source.readDouble(),
                longitude = source.readDouble(),
                speed = source.readFloat(),
                bearing = source.readFloat(),
                timeStamp = source.readLong()

            )
        }

        override fun newArray(size: Int): Array<LocationInfo?> {
            return arrayOfNulls(size)
        }
    }
}
