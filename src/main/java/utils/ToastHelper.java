/*
 * Shows a string-resource toast, long or short; showToast is the same call under another name.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, int resId, boolean longDuration) {
        // A null context shows nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId, boolean longDuration) {
        show(context, resId, longDuration);
    }
}
