// Stand-in for Facebook's AppEventsLogger (analytics; the service cannot be reached).
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Drops the event, unlike the real logger, which records it.
     */
    public void logEvent(String eventName) {
    }
}
