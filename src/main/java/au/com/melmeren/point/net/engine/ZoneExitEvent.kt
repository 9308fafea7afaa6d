/*
 * Parcelable zone exit. It nests the fence and zone data directly in the same parcel, followed by
 * the dwell time.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcel
import android.os.Parcelable

/**
 * Leaving a zone through one of its fences, after [dwellTime] minutes inside.
 */
data class ZoneExitEvent(
    val fenceInfo: FenceInfo,
    val zoneInfo: ZoneInfo,
    val dwellTime: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes no markers or lengths: fence strings, then zone strings, then the int. The reader
        // must follow exactly this sequence, or every later value shifts.
        fenceInfo.writeToParcel(dest, 0)
        zoneInfo.writeToParcel(dest, 0)
        dest.writeInt(dwellTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoneExitEvent> = object : Parcelable.Creator<ZoneExitEvent> {
            // Kotlin evaluates the arguments in order, so the fence, the zone and the dwell time
            // are read in the order they were written.
            override fun createFromParcel(source: Parcel): ZoneExitEvent = ZoneExitEvent(
                FenceInfo.CREATOR.createFromParcel(source),
                ZoneInfo.CREATOR.createFromParcel(source),
                source.readInt()
            )

            override fun newArray(size: Int): Array<ZoneExitEvent?> = arrayOfNulls(size)
        }
    }
}
