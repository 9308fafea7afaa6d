// Stand-in for CommonsWare's LocationPollerParameter (cwac-locpoll, not on Maven Central): writes
// the poll's settings into the Bundle that becomes the extras of the intent sent to LocationPoller.
package com.commonsware.cwac.locpoll;

import android.content.Intent;
import android.os.Bundle;

public class LocationPollerParameter {

    private final Bundle bundle;

    public LocationPollerParameter(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setIntentToBroadcastOnCompletion(Intent intent) {
        bundle.putParcelable(LocationPoller.EXTRA_INTENT, intent);
    }

    public void setProviders(String[] providers) {
        bundle.putStringArray(LocationPoller.EXTRA_PROVIDERS, providers);
    }

    public void setTimeout(long timeoutMillis) {
        bundle.putLong(LocationPoller.EXTRA_TIMEOUT, timeoutMillis);
    }
}
