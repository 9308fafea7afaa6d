// Stand-in for Firebase Remote Config (not served; the config server cannot be reached). A fetch
// fails as it would offline, so values come from the in-app defaults below ("" for unknown keys).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
        // Radar layer status: no server-side change to the app's own layer settings.
        defaults.put("RadarMapLayersStatus_version_9", "{}");
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Always fails and ignores the interval; Firebase would fetch from the server unless cached
     * values are still fresh.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new IOException("remote config server unreachable"));
    }

    /** Makes the last fetched values active; nothing is ever fetched, so nothing changes. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
