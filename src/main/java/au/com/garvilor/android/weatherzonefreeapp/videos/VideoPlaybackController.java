package au.com.garvilor.android.weatherzonefreeapp.videos;

/**
 * What the video list screen keeps of its presenter: it ends the presenter's work.
 */
public interface VideoPlaybackController {
    /**
     * Stops pending loads; a result arriving later is dropped.
     */
    void destroy();
}
