/*
 * Parcelable id and name of a fence. The two strings travel in a fixed order, and a null is read
 * back as empty.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcel
import android.os.Parcelable

/**
 * Id and name of a fence, as handed to the app's receivers.
 */
data class FenceInfo(val id: String, val name: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The id is written before the name, and createFromParcel reads them in that order.
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FenceInfo> = object : Parcelable.Creator<FenceInfo> {
            // A null string in the parcel becomes an empty string, because both properties are
            // non-null.
            override fun createFromParcel(source: Parcel): FenceInfo =
                FenceInfo(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<FenceInfo?> = arrayOfNulls(size)
        }
    }
}
