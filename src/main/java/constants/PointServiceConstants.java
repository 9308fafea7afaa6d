package constants;

import android.os.Build;

/**
 * Constants of the location SDK's service.
 */
public final class PointServiceConstants {

    /** Maker and model of this device, e.g. "Google Pixel 7". */
    public static final String DEVICE_MODEL = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * Holds constants only and is never instantiated.
     */
    private PointServiceConstants() {
    }
}
