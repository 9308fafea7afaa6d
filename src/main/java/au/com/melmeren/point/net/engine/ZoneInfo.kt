/*
 * Parcelable id and name of a zone. The two strings travel in a fixed order, and a null is read
 * back as empty.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcel
import android.os.Parcelable

/**
 * Id and name of a zone, as handed to the app's receivers.
 */
data class ZoneInfo(val id: String, val name: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The id is written before the name. ZoneExitEvent also relies on this layout when it
        // nests a zone.
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoneInfo> = object : Parcelable.Creator<ZoneInfo> {
            // A null string in the parcel becomes an empty string, keeping both properties
            // non-null.
            override fun createFromParcel(source: Parcel): ZoneInfo =
                ZoneInfo(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<ZoneInfo?> = arrayOfNulls(size)
        }
    }
}
