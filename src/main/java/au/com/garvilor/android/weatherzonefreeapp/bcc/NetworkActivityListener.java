package au.com.garvilor.android.weatherzonefreeapp.bcc;

/**
 * Told by council screens when a request starts and ends, to show progress.
 */
public interface NetworkActivityListener {
    /**
     * Each call must be paired with one onNetworkRequestFinished.
     */
    void onNetworkRequestAdded();

    void onNetworkRequestFinished();
}
