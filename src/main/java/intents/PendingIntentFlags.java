package intents;

import android.app.PendingIntent;
import android.os.Build;

/**
 * PendingIntent flags for the running platform: from Android 12 (API 31) every PendingIntent
 * must say whether it is mutable, so FLAG_IMMUTABLE is added unless FLAG_MUTABLE was asked for.
 */
public class PendingIntentFlags {

    public static int compatFlags(int flags) {
        // Flags that already include FLAG_MUTABLE come back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (flags & PendingIntent.FLAG_MUTABLE) == 0) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        // Below API 23 the flags pass through unchanged.
        return flags;
    }

    public static int forPlatform(int flags) {
        // Gives exactly what compatFlags gives.
        return compatFlags(flags);
    }
}
