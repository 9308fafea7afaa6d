/*
 * An error reported when the foreground service notification has not been set. It is always fatal,
 * and its reason text depends on the running Android version. It writes nothing to a parcel and
 * restores as a fresh instance.
 */
package au.com.melmeren.point;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * BDPointError to notify the user that the setForegroundServiceNotification
 * has not been set (for Android O on)
 */
public class ForegroundNotificationNotSetError extends BDError {

    public static final Parcelable.Creator<ForegroundNotificationNotSetError> CREATOR = new Parcelable.Creator<ForegroundNotificationNotSetError>() {
        @Override
        public ForegroundNotificationNotSetError createFromParcel(Parcel in) {
            // The parcel is ignored because writeToParcel stores no fields.
            return new ForegroundNotificationNotSetError();
        }

        @Override
        public ForegroundNotificationNotSetError[] newArray(int size) {
            return new ForegroundNotificationNotSetError[size];
        }
    };

    @Override
    public int getErrorCode() {
        return 8;
    }

    @Override
    public String getReason() {

        String toReturn;
        // From Android O the text adds "with a Channel Id" and a closing clause about background
        // triggering; below O it ends after the setter name with a trailing space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toReturn = "Foreground Service Notification " +
                    "with a Channel Id ";
        } else {
            toReturn = "Foreground Service Notification ";
        }
        // Shared by both branches, placed between the version-specific prefix and suffix.
        toReturn += "should be set using ServiceManager.setForegroundServiceNotification() ";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toReturn += "in order to trigger from background on Android O and above.";
        }

        return toReturn;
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
    public void writeToParcel(Parcel dest, int flags) {
    }
}
