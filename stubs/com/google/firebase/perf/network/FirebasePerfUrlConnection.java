// Stand-in for Firebase Performance's URL instrumentation (not served): connections pass through
// unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the connection unwrapped; Firebase wraps it to time the request.
     */
    public static Object instrument(Object urlConnection) {
        return urlConnection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
