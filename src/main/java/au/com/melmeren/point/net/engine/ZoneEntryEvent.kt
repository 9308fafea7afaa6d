/*
 * Bundles a fence, its zone, the location that triggered entry and whether exit is enabled into
 * one Parcelable event. The nested values are written inline without type headers.
 * ZoneEntryEventCreator must therefore read them back through each type's CREATOR in the same
 * order.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

/**
 * A read-only data structure to hold zone event information.
 */
class ZoneEntryEvent(
    private val fenceInfo: FenceInfo,
    private val zoneInfo: ZoneInfo,
    private val locationInfo: LocationInfo,
    private val isExitEnabled: Boolean
) : Parcelable {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is ZoneEntryEvent) return false

        // Equality and hashCode both delegate to the nested objects, so they are only as precise
        // as those types' own equals and hashCode.
        return this.fenceInfo == other.fenceInfo &&
                this.zoneInfo == other.zoneInfo &&
                this.locationInfo == other.locationInfo &&
                this.isExitEnabled == other.isExitEnabled
    }

    override fun hashCode(): Int {
        var result: Int
        result = fenceInfo.hashCode()
        result = 31 * result + this.zoneInfo.hashCode()
        result = 31 * result + this.locationInfo.hashCode()
        result = 31 * result + (if (this.isExitEnabled) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ZoneEntryEvent(" +
                "fenceInfo=" + this.fenceInfo +
                ", zoneInfo=" + this.zoneInfo +
                ", locationInfo=" + this.locationInfo +
                ", isExitEnabled=" + this.isExitEnabled +
                ')'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes each child directly instead of using writeParcelable, so no class name is stored
        // and a flags value of 0 is passed down.
        this.fenceInfo.writeToParcel(dest, 0)
        this.zoneInfo.writeToParcel(dest, 0)
        this.locationInfo.writeToParcel(dest, 0)
        // The Boolean is stored as 1 or 0, and the creator treats any nonzero int as true.
        dest.writeInt(if (this.isExitEnabled) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Creator<ZoneEntryEvent> = ZoneEntryEventCreator()
    }

    class ZoneEntryEventCreator : Creator<ZoneEntryEvent> {
        override fun createFromParcel(source: Parcel): ZoneEntryEvent {
            return ZoneEntryEvent(
                fenceInfo = FenceInfo.CREATOR.createFromParcel(source),
                zoneInfo = ZoneInfo.CREATOR.createFromParcel(source),
                locationInfo = LocationInfo.CREATOR.createFromParcel(source),
                isExitEnabled =  source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ZoneEntryEvent?> {
            return arrayOfNulls(size)
        }
    }
}
