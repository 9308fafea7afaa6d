package z4;

/**
 * A host that shows progress while a council request runs.
 */
public interface NetworkActivityListenerBase {
    /**
     * Marks the start of a request; hideNetworkActivity ends the progress shown here.
     */
    void showNetworkActivity();

    void hideNetworkActivity();
}
