package au.com.melmeren.point.net.engine;

import android.os.Parcelable;

/**
 * An error of the location SDK, sent to the app's receivers as a Parcelable extra. Subclasses
 * override either the older pair (description, recoverable) or the newer one (code, reason, fatal);
 * each pair falls back on the other.
 */
public abstract class BDError implements Parcelable {

    public String getDescription() {
        return getReason();
    }

    public boolean isRecoverable() {
        return !isFatal();
    }

    public int getErrorCode() {
        return 0;
    }

    public String getReason() {
        return getClass().getSimpleName();
    }

    public boolean isFatal() {
        // Only a subclass that overrides isRecoverable can be fatal. Otherwise the two defaults
        // would keep calling each other.
        return overrides("isRecoverable") && !isRecoverable();
    }

    private boolean overrides(String name) {
        try {
            // getMethod also finds inherited public methods, so the declaring class shows whether
            // a subclass overrode it.
            return getClass().getMethod(name).getDeclaringClass() != BDError.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + getDescription();
    }
}
