/*
 * Holds one beacon's details as an immutable value that Android components can pass around as a
 * Parcelable. Equality, hash and string form all cover the same seven fields. writeToParcel and
 * BeaconInfoCreator must agree on field order and on how the two nullable Int fields are encoded,
 * because the parcel carries no field names.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import au.com.melmeren.model.geo.Point

/**
 * A read-only data structure to hold beacon information.
 *
 * @constructor Creates a new [BeaconInfo] instance for marshalling.
 *
 * @param id beacon id.
 * @param name beacon name.
 * @param macAddress beacon mac address.
 * @param location beacon location.
 * @param range detection range.
 * @param txPower beacon transmission power.
 * @param description beacon description.
 */
class BeaconInfo(
    val id: String?, private val name: String?,
    private val macAddress: String?,
    private val location: Point?, private val range: Int?,
    private val txPower: Int?, private val description: String?,
) : Parcelable {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is BeaconInfo) return false

        // Location is compared with Point's own equals, so two beacons match only if their points
        // are equal by that test.
        return this.id == other.id &&
                this.name == other.name &&
                this.macAddress == other.macAddress &&
                this.location == other.location &&
                this.range == other.range &&
                this.txPower == other.txPower &&
                this.description == other.description
    }

    override fun hashCode(): Int {
        var result: Int
        // Uses the usual multiply-by-31 scheme with 0 for null fields, which keeps hashCode
        // consistent with equals. The nullable Ints add their value directly.
        result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (macAddress?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (range ?: 0)
        result = 31 * result + (txPower ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BeaconInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", location=" + location +
                ", range=" + range +
                ", txPower=" + txPower +
                ", description='" + description + '\'' +
                '}'
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeString(this.macAddress)
        dest.writeParcelable(this.location, flags)
        // A nullable Int is written as a presence flag, followed by the value only when one
        // exists. For example, a range of 5 becomes 1 then 5, and a null range becomes a single 0.
        if (this.range != null) {
            dest.writeInt(1)
            dest.writeInt(this.range)
        } else {
            dest.writeInt(0)
        }
        if (this.txPower != null) {
            dest.writeInt(1)
            dest.writeInt(this.txPower)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(this.description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Creator<BeaconInfo> = BeaconInfoCreator()
    }

    class BeaconInfoCreator : Creator<BeaconInfo> {

        override fun createFromParcel(source: Parcel): BeaconInfo {
            // Reads the fields in exactly the order writeToParcel wrote them. Each presence flag
            // is read first and decides whether a value int follows.
            return BeaconInfo(
                id = source.readString(),
                name = source.readString(),
                macAddress = source.readString(),
                location = source.readParcelable(BeaconInfo::class.java.classLoader),
                range = if (source.readInt() != 0) {
                    source.readInt()
                } else {
                    null
                },
                txPower = if (source.readInt() != 0) {
                    source.readInt()
                } else {
                    null
                },
                description = source.readString()
            )
        }

        /**
         * Returns an array of nulls, which is what Parcelable array creation expects.
         */
        override fun newArray(size: Int): Array<BeaconInfo?> {
            return arrayOfNulls(size)
        }
    }
}
