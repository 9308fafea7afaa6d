package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A [BroadcastReceiver] that can be registered to receive GeoTriggering updates and events.
 *
 * Extend this class and override [onZoneInfoUpdate], [onZoneExitEvent] and [onZoneEntryEvent]
 * to receive notifications about GeoTriggering events
 * then register the [GeoTriggeringEventReceiver] in your AndroidManifest.xml.
 */
abstract class GeoTriggeringEventReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Action that can be used to setup a Broadcast listener to receive GeoTriggering events.
         *
         * For example to register in your application:
         *  registerReceiver(geoTriggringEventReceiver, IntentFilter(ACTION_GEOTRIGGER))
         */
        const val ACTION_GEOTRIGGER = "io.bluedot.point.GEOTRIGGER"

        /**
         * Key to retrieve the list of [ZoneInfo] when the action is [ACTION_GEOTRIGGER].
         */
        const val EXTRA_ZONE_INFO = "zoneInfo"

        /**
         * Key to retrieve [ZoneEntryEvent] when the action is [ACTION_GEOTRIGGER].
         */
        const val EXTRA_ZONE_ENTRY = "zoneEntry"

        /**
         * Key to retrieve [ZoneExitEvent] when the action is [ACTION_GEOTRIGGER].
         */
        const val EXTRA_ZONE_EXIT = "zoneExit"
    }

    /**
     * Handle a ZoneInfo update that was received via a broadcast.
     *
     * This function will be called with the list of updated Zones.
     *
     * @param zones List of updated [ZoneInfo]
     * @param context challenged [Context]
     */
    abstract fun onZoneInfoUpdate(zones: List<ZoneInfo>, context: Context)

    /**
     * Handle a ZoneEntry event that was received via a broadcast.
     *
     * This function will be called only When user enters a Zone.
     *
     * @param entryEvent [ZoneEntryEvent] to process
     * @param context challenged [Context]
     */
    abstract fun onZoneEntryEvent(entryEvent: ZoneEntryEvent, context: Context)

    /**
     * Handle a ZoneExit event that was received via a broadcast.
     *
     * This function will be called only when User leaves a Zone.
     *
     * @param exitEvent [ZoneExitEvent] to process
     * @param context challenged [Context]
     */
    abstract fun onZoneExitEvent(exitEvent: ZoneExitEvent, context: Context)

    /**
     * On receive callback that deals with calling the Zone[Info][Entry][Exit]{s} on events.
     *
     * @see [onReceive]
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored before any extras are read.
        if (intent.action != ACTION_GEOTRIGGER) return

        // Only the first matching extra is handled, in this order: zone info, then entry, then
        // exit. An intent carrying several of these keys delivers a single callback, and an intent
        // carrying none delivers nothing.
        when {
            intent.hasExtra(EXTRA_ZONE_INFO) -> {
                // hasExtra only proves the key exists. If the value cannot be read as a ZoneInfo
                // list, the whole broadcast is dropped and the entry and exit branches are not
                // tried.
                val zoneInfos = intent.getParcelableArrayListExtra<ZoneInfo>(EXTRA_ZONE_INFO) ?: return
                onZoneInfoUpdate(zoneInfos, context)
            }
            intent.hasExtra(EXTRA_ZONE_ENTRY) -> {
                // If the value cannot be read, the broadcast is dropped and the exit branch is not
                // tried.
                val entryEvent = intent.getParcelableExtra<ZoneEntryEvent>(EXTRA_ZONE_ENTRY) ?: return
                onZoneEntryEvent(entryEvent, context)
            }
            intent.hasExtra(EXTRA_ZONE_EXIT) -> {
                // A missing or unreadable exit event ends handling without any callback.
                val exitEvent = intent.getParcelableExtra<ZoneExitEvent>(EXTRA_ZONE_EXIT) ?: return
                onZoneExitEvent(exitEvent, context)
            }
        }
    }
}
