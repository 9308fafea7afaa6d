// Stand-in for CommonsWare's LocationPoller (cwac-locpoll, not on Maven Central), a receiver that
// the app sends an explicit broadcast. It does not wait for a new fix: it answers at once from
// LocationManager.getLastKnownLocation of the given providers (the newest fix wins) and broadcasts
// the caller's result intent with EXTRA_LOCATION, or with EXTRA_ERROR when no provider has one.
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationPoller extends BroadcastReceiver {

    public static final String EXTRA_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
    public static final String EXTRA_PROVIDER = "com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
    public static final String EXTRA_PROVIDERS = "com.commonsware.cwac.locpoll.EXTRA_PROVIDERS";
    public static final String EXTRA_TIMEOUT = "com.commonsware.cwac.locpoll.EXTRA_TIMEOUT";
    public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";
    public static final String EXTRA_ERROR = "com.commonsware.cwac.locpoll.EXTRA_ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent result = intent.getParcelableExtra(EXTRA_INTENT);
        if (result == null) {
            return;
        }
        // EXTRA_TIMEOUT is never read here; the real poller uses it to bound its wait for a fresh
        // fix.
        String[] providers = intent.getStringArrayExtra(EXTRA_PROVIDERS);
        if (providers == null) {
            String provider = intent.getStringExtra(EXTRA_PROVIDER);
            providers = provider == null ? new String[0] : new String[]{provider};
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String error = "no location from " + String.join(", ", providers);
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                error = e.getMessage();
            }
        }
        result = new Intent(result);
        if (best != null) {
            result.putExtra(EXTRA_LOCATION, best);
        } else {
            result.putExtra(EXTRA_ERROR, error);
        }
        context.sendBroadcast(result);
    }
}
