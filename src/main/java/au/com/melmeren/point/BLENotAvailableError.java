/*
 * Signals that the device has no Bluetooth Low Energy support. The error is reported as never
 * recoverable and holds no state, so it passes through a Parcel without writing any data.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * The device does not support Bluetooth Low Energy (BLE)
 */
public class BLENotAvailableError extends BDError {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "BLE is not available";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecoverable() {
        return false;
    }
    
    // Parcelable
    public static final Parcelable.Creator<BLENotAvailableError> CREATOR = new Parcelable.Creator<BLENotAvailableError>() {
        
        // No data is written, so reading ignores the source and builds a fresh instance; both
        // sides must change together if fields are ever added.
        @Override
        public BLENotAvailableError createFromParcel(Parcel source) {
            return new BLENotAvailableError();
        }
        @Override
        public BLENotAvailableError[] newArray(int size) { return new BLENotAvailableError[size]; }
    };
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() { return 0; }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { }
}
