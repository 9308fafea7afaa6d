package l3;

/**
 * Null-safe object helpers of the location SDK.
 */
public final class d_2 {

    private d_2() {
    }

    /** Equal, or both null. */
    public static boolean f(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
