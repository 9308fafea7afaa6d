package au.com.garvilor.weatherzonewebservice;

/**
 * Argument checks in the Guava style: a null reference throws a NullPointerException at the
 * point where it is handed over, instead of later where it is used.
 */
public final class Preconditions {

    /**
     * Only static helpers, so no instances.
     */
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // The reference is returned, so the check can sit inline in an assignment.
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
