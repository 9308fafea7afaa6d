package util;

import android.content.Context;

/** The application context, for code that is handed none. */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        if (context != null) {
            // Only the application context is kept, so holding it statically keeps no activity
            // alive. A null argument leaves any earlier value.
            sContext = context.getApplicationContext();
        }
    }

    public static Context get() {
        // Null until init has been given a context.
        return sContext;
    }
}
