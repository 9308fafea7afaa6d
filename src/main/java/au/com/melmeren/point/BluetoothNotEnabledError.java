/*
 * Signals that Bluetooth is switched off while beacons may be nearby. The error is flagged as not
 * recoverable and carries a fixed user-facing message, with no state written when it is parcelled.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * The device does not have Bluetooth enabled.
 */
public class BluetoothNotEnabledError extends BDError {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        // Every instance returns this same text, because the class holds no fields.
        return "There are nearby Beacons which cannot be detected because Bluetooth is disabled. Re-enable Bluetooth to restore full functionality.";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecoverable() {
        return false;
    }
    
    // Parcelable
    public static final Parcelable.Creator<BluetoothNotEnabledError> CREATOR = new Parcelable.Creator<BluetoothNotEnabledError>() {
        
        // writeToParcel writes nothing, so this ignores the source and returns a new empty
        // instance; both must change together if any fields are added.
        @Override
        public BluetoothNotEnabledError createFromParcel(Parcel source) {
            return new BluetoothNotEnabledError();
        }
        @Override
        public BluetoothNotEnabledError[] newArray(int size) { return new BluetoothNotEnabledError[size]; }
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
