package data;

/**
 * Holds one value that is set once and read later.
 */
public class ValueHolder<T> {
    private T value;

    /**
     * get() returns null until set is called.
     */
    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
