package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A [BroadcastReceiver] that can be registered to receive Tempo updates and events.
 *
 * Extend this class and override [tempoStoppedWithError]
 * to receive notifications about Tempo events
 * then register the [TempoTrackingReceiver] in your AndroidManifest.xml.
 */
abstract class TempoTrackingReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Action that can be used to setup a Broadcast listener to receive Tempo events.
         *
         * For example to register in your application:
         *  registerReceiver(tempoTrackingReceiver, IntentFilter(ACTION_TEMPO))
         */
        const val ACTION_TEMPO = "io.bluedot.point.TEMPO"

        /**
         * Key to retrieve [BDError] when the action is [ACTION_TEMPO] and an error was triggered.
         */
        const val EXTRA_TEMPO_ERROR = "tempoError"
    }

    /**
     * Handle a Tempo error that was received via a broadcast.
     *
     * This function will be called when Tempo stops with an error
     *
     * @param error [BDError] that was in the broadcast
     * @param context challenged [Context]
     */
    abstract fun tempoStoppedWithError(error: BDError, context: Context)

    /**
     * On receive callback that deals with calling [tempoStoppedWithError]
     *
     * @see [onReceive]
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action != ACTION_TEMPO) return
        // An ACTION_TEMPO broadcast without a readable BDError under EXTRA_TEMPO_ERROR is dropped,
        // so only the error case reaches tempoStoppedWithError.
        val error = intent.getParcelableExtra<BDError>(EXTRA_TEMPO_ERROR) ?: return

        tempoStoppedWithError(error, context)
    }
}
