package j4;

/**
 * Null-safe hash helper of the location SDK.
 */
public final class Hashes {

    private Hashes() {
    }

    /** The object's hash code, 0 for null. */
    public static int hash(Object o) {
        // Null hashes as 0, the same rule the entity classes use in hashCode.
        return o == null ? 0 : o.hashCode();
    }
}
