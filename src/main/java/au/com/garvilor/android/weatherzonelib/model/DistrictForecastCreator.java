package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is used to create the Parcelable object.
 */
class DistrictForecastCreator implements Parcelable.Creator {
    /**
     * Delegates to the Parcel constructor, which defines the field order.
     */
    public DistrictForecast createFromParcel(Parcel in) {
        return new DistrictForecast(in);
    }

    /**
     * Returns an array of nulls of the given size, as Parcelable requires.
     */
    public DistrictForecast[] newArray(int size) {
        return new DistrictForecast[size];
    }
}
