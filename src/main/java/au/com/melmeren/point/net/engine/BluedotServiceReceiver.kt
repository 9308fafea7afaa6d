package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A [BroadcastReceiver] that in case of a non-recoverable error with the SDK can be notified.
 *
 * Extend this class and override [onBluedotServiceError]
 * to handle errors reported by the SDK.
 *
 */
abstract class BluedotServiceReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Action that can be used to setup a Broadcast listener to receive SDK errors.
         *
         * For example to register in your application:
         *  registerReceiver(bluedotServiceReceiver, IntentFilter(ACTION_BLUEDOT_SERVICE))
         */
        const val ACTION_BLUEDOT_SERVICE = "io.bluedot.point.SERVICE"

        /**
         * The [BDError] that triggered [onBluedotServiceError] call
         */
        const val EXTRA_SERVICE_ERROR = "serviceError"
    }

    /**
     * Handle an SDK [BDError] that was received via a broadcast.
     *
     * @param error [BDError] that was in the broadcast
     * @param context A context of the current application
     */
    abstract fun onBluedotServiceError(error: BDError, context: Context)

    /**
     * On receive callback that deals with calling [onBluedotServiceError]
     *
     * @see [BroadcastReceiver.onReceive]
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored, so registering this receiver for extra
        // actions never triggers onBluedotServiceError.
        if (intent.action != ACTION_BLUEDOT_SERVICE) return
        // A broadcast without a readable BDError under EXTRA_SERVICE_ERROR is dropped here, so
        // subclasses never receive a null error.
        val error = intent.getParcelableExtra<BDError>(EXTRA_SERVICE_ERROR) ?: return

        onBluedotServiceError(error, context)
    }
}
