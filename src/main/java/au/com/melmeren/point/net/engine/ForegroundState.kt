package au.com.melmeren.point.net.engine

/**
 * How visible the app is: on screen, kept alive by a foreground service, or in the background.
 */
enum class ForegroundState {
    FOREGROUND,
    /**
     * Not on screen, but kept running by a foreground service.
     */
    FOREGROUND_SERVICE,
    BACKGROUND
}
