// Stand-in for Google Analytics v4's Tracker: keeps the screen name, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Drops the hit, where the Analytics tracker would queue and dispatch it.
     */
    public void send(Map<String, String> hit) {
    }
}
