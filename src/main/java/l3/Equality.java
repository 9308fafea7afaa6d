package l3;

/**
 * Null-safe object helpers of the location SDK.
 */
public final class Equality {

    private Equality() {
    }

    /** Equal, or both null. */
    public static boolean equal(Object a, Object b) {
        // Uses a.equals, so a's class decides the result when the two classes differ.
        return a == null ? b == null : a.equals(b);
    }
}
