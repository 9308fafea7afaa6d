package j4;

/**
 * Null-safe hash helper of the location SDK.
 */
public final class a_2 {

    private a_2() {
    }

    /** The object's hash code, 0 for null. */
    public static int e(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
