/*
 * Event carrying whether an animator network request has started.
 */
package au.com.garvilor.weatherzonewebservice.animator;

public class AnimatorNetworkRequestEvent {
    public boolean started = false;

    public AnimatorNetworkRequestEvent(boolean started) {
        this.started = started;
    }
}
