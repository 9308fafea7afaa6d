// Stand-in for Adobe Mobile's Analytics (not served; the analytics service cannot be reached).
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {

    private Analytics() {
    }

    /**
     * Records nothing here, unlike Adobe Mobile, which tracks this state view.
     */
    public static void trackState(String state, Map<String, Object> contextData) {
    }
}
