package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context
import au.com.melmeren.point.BDGeoTriggerError

/**
 * The APIs in BDGeoTriggeringService provide the ability to start and stop
 * the Geotriggering service.
 *
 * There is a single geotriggering service that can be started or stopped at any point
 * in the application that has been set up.
 *
 * All use of Geotriggering **must** be done on a single thread for correct behaviour.
 * As such we recommend making all calls to Geotriggering on the UI thread.
 *
 *  A basic example using Geotriggering in a kotlin android application.
 * ```
 * class MainActivity : Activity() {
 *     override fun onCreate(savedInstanceState: Bundle?) {
 *         super.onCreate(savedInstanceState)
 *         setContentView(R.layout.activity_main)
 *         GeoTriggeringService
 *             .builder()
 *             .notification(createNotification())
 *             .start(this, geotrigggingServiceListener)
 *     }
 *     private fun createNotification(): Notification {
 *         // Create notification
 *     }
 * }
 * ```
 * @see GeoTriggeringService.builder
 */
class GeoTriggeringService private constructor(builder: GeoTriggerBuilder){

    companion object {
        /**
         * Creates a builder to start the Geotriggering service.
         *
         * If the service is already running the receiver will be called with
         * [BDGeoTriggerError] and the rest of the properties won't be set.
         *
         * @see GeoTriggeringService for detailed usage
         */
        @JvmStatic
        fun builder() = GeoTriggerBuilder()

        /**
         * The id of the foreground notification.
         *
         * @param context the application context
         * @return notification id
         **/
        @JvmStatic
        fun foregroundNotificationId(context: Context): Int = n0.a(context).e()

        /**
         * Stops the Geotriggering Foreground Service.
         *
         * @param context is a context and can be a context from an Activity, a Service, a Broadcast Receiver
         * @param geoTriggeringStatusListener used to know the result of this call
         */
        @JvmStatic
        fun stop(context: Context, geoTriggeringStatusListener: GeoTriggeringStatusListener) {
            // The outcome is reported through the listener, not returned, unlike
            // TempoService.stop.
            n0.a(context).a(geoTriggeringStatusListener)
        }

        /**
         * Checks if the Geotriggering Foreground Service is running.
         *
         * @return true if running otherwise false
         */
        @JvmStatic
        fun isRunning() : Boolean = h.d
    }

    /**
     * Builder values are read once here, so changing the builder after start has no effect on this
     * instance.
     */
    private val foregroundNotification = builder.notification
    private val notificationId = builder.notificationId

    /**
     * Starts the Geotriggering Foreground Service.
     *
     * @param context is a context and can be a context from an Activity, a Service, a Broadcast Receiver
     * @param geoTriggeringStatusListener used to know the result of this call
     **/
    private fun start(context: Context, geoTriggeringStatusListener: GeoTriggeringStatusListener) {
        // The notification is passed as the builder holds it. It may be null if notification was
        // never called, since this path does not validate it.
        val serviceManagerWorker = n0.a(context)
        // notificationId falls back to 10001 when unset, which is the default the builder
        // documents.
        serviceManagerWorker.a(
            notificationId ?: 10001,
            foregroundNotification,
            true,
            geoTriggeringStatusListener)
    }

    /**
     * Builder to help build required and optional arguments in order to start the Geotriggering Service.
     *
     * @see [GeoTriggeringService.builder]
     */
    class GeoTriggerBuilder {

        /**
         * Setters are private, so values change only through the chaining methods. Null means
         * never set.
         */
        var notification: Notification? = null
            private set
        var notificationId: Int? = null
            private set

        /**
         * Sets the notification the SDK needs when running as a foreground service.
         *
         * @param notification a notification that the SDK uses when it runs as a foreground service
         * @return builder function for call chaining
         */
        fun notification(notification: Notification): GeoTriggerBuilder {
            // Calling this again replaces the earlier notification; the last call wins.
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
        fun notificationId(id: Int): GeoTriggerBuilder {
            // Any Int is accepted here. Calling again replaces the earlier value.
            this.notificationId = id
            return this
        }

        /**
         * Starts the Geotriggering Foreground Service.
         *
         * If the service is already started the receiver will get BDError [BDGeoTriggerError].
         *
         * @param context is a context and can be a context from an Activity, a Service, a Broadcast Receiver.
         * @param geoTriggeringStatusListener used to know the result of this call
         */
        fun start(context: Context, geoTriggeringStatusListener: GeoTriggeringStatusListener) {
            // The running check happens before a service instance is built. When it is already
            // running, the listener gets a BDGeoTriggerError and the builder's notification and id
            // are ignored. Because check and start are separate steps, calls are expected on one
            // thread.
            if (isRunning())
                geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("GeoTriggering already running"))
            else
                GeoTriggeringService(this).start(context, geoTriggeringStatusListener)
        }
    }
}
