package au.com.melmeren.util;

/**
 * String helpers of the location SDK.
 */
public final class Strings {

    private Strings() {
    }

    /** Null or empty. */
    public static boolean isEmpty(String s) {
        // Both null and "" count as empty, so callers need no separate null check.
        return s == null || s.isEmpty();
    }
}
