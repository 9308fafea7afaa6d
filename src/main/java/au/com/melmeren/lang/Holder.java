package au.com.melmeren.lang;

/**
 * A mutable holder, e.g. the "stop" flag a vertex handler sets to end an enumeration.
 */
public final class Holder<T> {

    /**
     * Neither volatile nor synchronised; sharing between threads needs outside locking.
     */
    private T value;

    public Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
