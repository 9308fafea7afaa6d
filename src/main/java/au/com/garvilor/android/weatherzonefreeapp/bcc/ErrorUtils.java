/*
 * Helpers for council API errors: getMessage turns an error code into user text, and showError
 * displays text as a long snackbar.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import au.com.garvilor.android.weatherzonefreeapp.R;
import bccapi.WeatherApi;

/**
 * Shows council-API errors to the user.
 */
public class ErrorUtils {
    /** Material's manager holds a snackbar that waits for the one on screen only weakly: keep it until it shows. */
    private static Snackbar waiting;

    public static void showError(View view, CharSequence message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // Each call replaces the held snackbar. The callback clears it once shown, but only if no
        // newer one has taken its place.
        waiting = snackbar;
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar shown) {
                if (waiting == shown) {
                    waiting = null;
                }
            }
        });
        snackbar.show();
    }

    /**
     * Codes without a specific message, including unknown ones, map to the generic error string.
     */
    public static String getMessage(Context context, int code) {
        switch (code) {
            case WeatherApi.ERROR_NO_NETWORK:
                return context.getString(R.string.bcc_error_no_network);
            case WeatherApi.ERROR_UNAUTHORISED:
                return context.getString(R.string.bcc_error_login_failed);
            case WeatherApi.ERROR_ACCOUNT_EXISTS:
                return context.getString(R.string.bcc_error_account_exists);
            default:
                return context.getString(R.string.bcc_error_unknown);
        }
    }
}
