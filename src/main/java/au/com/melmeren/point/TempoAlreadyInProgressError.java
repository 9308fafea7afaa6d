/*
 * An always-fatal error with code 12 and a fixed reason, signalling that Tempo is already running.
 * Parcelling stores no fields, so an instance restored from a parcel is the same as a new one.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * BDPointError to notify the user that Tempo is already in progress
 */
public class TempoAlreadyInProgressError extends BDError {

    public static final Parcelable.Creator<TempoAlreadyInProgressError> CREATOR = new Parcelable.Creator<TempoAlreadyInProgressError>() {
        @Override
        public TempoAlreadyInProgressError createFromParcel(Parcel in) {
            // Passes the parcel to a constructor that reads nothing from it, matching the empty
            // writeToParcel.
            return new TempoAlreadyInProgressError(in);
        }

        @Override
        public TempoAlreadyInProgressError[] newArray(int size) {
            return new TempoAlreadyInProgressError[size];
        }
    };

    public TempoAlreadyInProgressError() {
    }

    /**
     * Must read nothing, since writeToParcel writes nothing.
     */
    private TempoAlreadyInProgressError(Parcel parcel) {
    }

    @Override
    public int getErrorCode() {
        return 12;
    }

    @Override
    public String getReason() {
        return "Tempo already running";
    }

    @Override
    public boolean isFatal() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

}
