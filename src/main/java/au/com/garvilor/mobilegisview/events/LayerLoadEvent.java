/*
 * Wraps a single message string as an event, readable by field or getter.
 */
package au.com.garvilor.mobilegisview.events;

public class LayerLoadEvent {
    public String mMessage;

    public LayerLoadEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
