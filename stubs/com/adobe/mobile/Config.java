// Stand-in for Adobe Mobile's Config (not served; the analytics service cannot be reached).
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {

    private Config() {
    }

    public static void setContext(Context context) {
    }

    /**
     * Collects nothing here, unlike Adobe Mobile, which starts lifecycle tracking.
     */
    public static void collectLifecycleData(Activity activity) {
    }

    public static void pauseCollectingLifecycleData() {
    }
}
