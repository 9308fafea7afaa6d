/*
 * Thin static pass-throughs to ErrorUtils: one shows a message on a view, the other looks up the
 * text for an error code.
 */
package z4;

import android.content.Context;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.bcc.ErrorUtils;

/**
 * Shows council-API errors in a snackbar.
 */
public class SnackbarUtils {
    public static void showSnackbar(View view, String message) {
        ErrorUtils.showError(view, message);
    }

    public static CharSequence errorMessage(Context context, int code) {
        return ErrorUtils.getMessage(context, code);
    }
}
