/*
 * Thin static wrappers: one returns weatherzonelib's location provider URI and the other shows a
 * short toast.
 */
package au.com.garvilor.android.weatherzonefreeapp.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import au.com.garvilor.android.weatherzonelib.util.Utils;

public class AppUtils {
    /** The location search provider's content URI. */
    public static Uri getLocationsUri(Context context) {
        return Utils.getLocationProviderUri(context);
    }

    public static void showMessage(Context context, String message) {
        // A Toast has to be shown from a thread with a Looper, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
