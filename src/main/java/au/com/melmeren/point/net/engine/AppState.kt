package au.com.melmeren.point.net.engine

/**
 * Whether the app was in the foreground or the background when a trigger event happened
 * (serialised as `applicationState`).
 */
enum class AppState {
    /**
     * Two states only; ForegroundState splits the foreground further.
     */
    FOREGROUND,
    BACKGROUND
}
