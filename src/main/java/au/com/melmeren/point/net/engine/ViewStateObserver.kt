package au.com.melmeren.point.net.engine

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Observes activity state for knowing when App is in 3 different states:
 * - In foreground.
 * - In background using a foreground service.
 * - In background without service.
 */
internal class ViewStateObserver(
    lifecycle: Lifecycle,
    private val usingForegroundService: () -> Boolean
) : DefaultLifecycleObserver {

    /**
     * Set at construction from the lifecycle's current state, so it is meaningful before any
     * callback fires.
     */
    var state: ForegroundState =
        when {
            // Foreground wins: a started app reports FOREGROUND even while a foreground service is
            // running.
            lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ->
                ForegroundState.FOREGROUND
            usingForegroundService() -> ForegroundState.FOREGROUND_SERVICE
            else -> ForegroundState.BACKGROUND
        }
        private set

    override fun onStart(owner: LifecycleOwner) {
        state = ForegroundState.FOREGROUND
    }

    override fun onStop(owner: LifecycleOwner) {
        // The service check runs again on every stop, so a service started or stopped later is
        // reflected.
        state = if (usingForegroundService()) {
            ForegroundState.FOREGROUND_SERVICE
        } else ForegroundState.BACKGROUND
    }
}
