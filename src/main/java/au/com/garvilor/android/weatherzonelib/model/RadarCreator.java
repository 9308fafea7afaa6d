package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is used to create the Parcelable object.
 */
class RadarCreator implements Parcelable.Creator {
    /**
     * Delegates to the Parcel constructor, which defines the field order.
     */
    public Radar createFromParcel(Parcel in) {
        return new Radar(in);
    }

    /**
     * Returns an array of nulls of the given size, as Parcelable requires.
     */
    public Radar[] newArray(int size) {
        return new Radar[size];
    }
}
