/*
 * Thin wrappers over android.util.Log that substitute a default text when the message is null or
 * empty. The error and warning forms also print an optional exception's stack trace. Debug output
 * is gated by a level checked against MIN_STACKTRACE_DEBUG_LEVEL.
 */
package au.com.garvilor.android.weatherzonelib.util;

import android.text.TextUtils;
import android.util.Log;

/** @noinspection unused*/
public class LogManager {

    @SuppressWarnings("unused")
    public static final int EXCEPTION_WARNING = 0;
    @SuppressWarnings("unused")
    public static final int EXCEPTION_ERROR = 1;

    public static final int MIN_STACKTRACE_DEBUG_LEVEL = 1;

    @SuppressWarnings("WeakerAccess")
	public static void d(final int stacktraceDebugLevel, final String tag, final String logMessage) {
        // Logs only when the given level is at most 1, so levels 0 and 1 are written and level 2
        // is dropped.
        if (MIN_STACKTRACE_DEBUG_LEVEL >= stacktraceDebugLevel) {
            String finalMessage = (TextUtils.isEmpty(logMessage) ? "No message reported" : logMessage);
            Log.d(tag, finalMessage);
        }
    }

	public static void e(final String tag, final String logMessage, final Exception e) {
            String finalMessage = (TextUtils.isEmpty(logMessage) ? "No error message reported" : logMessage);
            Log.e(tag, finalMessage);
            // The stack trace goes to standard error through printStackTrace, separately from the
            // tagged Log entry.
            if (e != null) {
                e.printStackTrace();
            }
    }

	public static void w(final String tag, final String logMessage, final Exception e) {
            String finalMessage = (TextUtils.isEmpty(logMessage) ? "No error message reported" : logMessage);
            Log.w(tag, finalMessage);
            if (e != null) {
                e.printStackTrace();
            }
    }


    /**
     * Unlike the three-argument form, this passes the message through unchanged, with no default
     * substitution.
     */
    public static void w(final String tag, final String logMessage) {
        Log.w(tag, logMessage);
    }
}
