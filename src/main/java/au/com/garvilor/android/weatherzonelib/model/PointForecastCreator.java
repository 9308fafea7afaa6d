package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is used to create the Parcelable object.
 */
class PointForecastCreator implements Parcelable.Creator {
    /**
     * Delegates to the Parcel constructor, which defines the field order.
     */
    public PointForecast createFromParcel(Parcel in) {
        return new PointForecast(in);
    }

    /**
     * Returns an array of nulls of the given size, as Parcelable requires.
     */
    public PointForecast[] newArray(int size) {
        return new PointForecast[size];
    }
}
