package au.com.melmeren.util;

/**
 * String helpers of the location SDK.
 */
public final class b {

    private b() {
    }

    /** Null or empty. */
    public static boolean b(String s) {
        return s == null || s.isEmpty();
    }
}
