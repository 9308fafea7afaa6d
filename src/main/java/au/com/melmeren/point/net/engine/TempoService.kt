package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context
import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.model.TriggerEvent

/**
 * The APIs in BlueDotService provide the ability to start or stop the Tempo service.
 *
 * There is a single Tempo service that can be started or stopped at any point
 * in the application that has been set up.
 *
 * All use of Tempo **must** be done on a single thread for correct behaviour.
 * As such we recommend making all calls to Tempo on the UI thread.
 */
class TempoService private constructor(builder: TempoBuilder) {

    companion object {

        /**
         * Creates a builder to start the Tempo service.
         *
         * At a minimum it is required to set on the builder a notification and a destination.
         *
         * @see TempoService for detailed usage
         */
        @JvmStatic
        fun builder() = TempoBuilder()

        /**
         * The id of the foreground notification.
         *
         * @param context the application context
         * @return notification id
         **/
        @JvmStatic
        fun foregroundNotificationId(context: Context): Int = n0.a(context).i()

        /**
         * Stop the Tempo service.
         *
         * @param context the application context
         * @return any [BDError] if encountered
         */
        @JvmStatic
        fun stop(context: Context): BDError {
            // The result is returned rather than sent to a listener. Calls from this method always
            // use STOPPED_BY_APP as the stop reason.
            return n0.a(context).a(TriggerEvent.TempoStopEvent.StopReason.STOPPED_BY_APP)
        }

        /**
         * Checks if SDK tracking service is running.
         *
         * @return true if running otherwise false
         */
        @JvmStatic
        fun isRunning(context: Context) = n0.a(context).m()
    }

    /**
     * Builder values are read once here, so changing the builder after start has no effect on this
     * instance.
     */
    private val foregroundNotification = builder.notification
    private val notificationId = builder.notificationId
    private val destinationId = builder.destinationId

    /**
     * Helper function to start the Tempo Foreground Service.
     *
     * Use [TempoBuilder.start] to start the Tempo service.
     *
     * @param context is a context and can  be a context from an Activity, a Service, a Broadcast Receiver
     * @param tempoStatusListener used to know the result of this call
     **/
    private fun start(context: Context, tempoStatusListener: TempoServiceStatusListener) {
        // Required values are checked in order, so when both are missing only the notification
        // error reaches the listener. In either error case nothing is started, and the listener
        // gets exactly one BDTempoError.
        when {
            foregroundNotification == null -> {
                tempoStatusListener.onTempoResult(BDTempoError("Foreground Notification is required to start Tempo"))
            }
            destinationId == null -> {
                tempoStatusListener.onTempoResult(BDTempoError("DestinationId is required to start Tempo"))
            }
            else -> {
                val serviceManagerWorker = n0.a(context)
                // Both values are non-null here because the earlier branches catch null.
                // notificationId falls back to 10001, the default the builder documents.
                serviceManagerWorker.a(destinationId,
                    notificationId ?: 10001,
                    foregroundNotification,
                    tempoStatusListener)
            }
        }
    }

    /**
     * Builder for all the arguments used to initialize Tempo.
     *
     * At a minimum it is required to set on the builder a notification and a destination.
     *
     * @see [TempoService.builder]
     */
    class TempoBuilder {

        /**
         * Null means never set. start rejects a null destinationId or notification, but
         * notificationId may stay null.
         */
        var destinationId: String? = null
            private set

        var notification: Notification? = null
            private set

        var notificationId: Int? = null
            private set

        /**
         * Identifier for where the end user is going.
         *
         * @param destinationId unique identifier for the destination of the end user
         * @return builder function for call chaining
         */
        fun destinationId(destinationId: String): TempoBuilder {
            // Any non-null string passes validation in start, including an empty one.
            this.destinationId = destinationId
            return this
        }

        /**
         * Sets the notification the SDK needs when running as a foreground service.
         *
         * @param notification a notification that the SDK uses when it runs as a foreground service
         * @return builder function for call chaining
         */
        fun notification(notification: Notification): TempoBuilder {
            this.notification = notification
            return this
        }

        /**
         * This is optional.
         * If you don't set this then the default will be used which is 10001.
         *
         * This is the id the SDK uses to display the notification.
         *
         * @param id identifier for the notification the SDK uses when it runs as a foreground service
         * @return builder function for call chaining
         */
        fun notificationId(id: Int): TempoBuilder {
            this.notificationId = id
            return this
        }

        /**
         * Starts the Tempo Foreground Service.
         *
         * @param context is a context and can  be a context from an Activity, a Service, a Broadcast Receiver
         * @param tempoStatusListener used to know the result of this call
         */
        fun start(context: Context, tempoStatusListener: TempoServiceStatusListener) {
            // No running check is made here, unlike GeoTriggeringService. Validation of required
            // values happens in TempoService.start.
            TempoService(this).start(context, tempoStatusListener)
        }
    }
}
