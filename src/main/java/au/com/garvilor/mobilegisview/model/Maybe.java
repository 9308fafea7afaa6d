/*
 * Wraps a possibly absent value: isThis maps null to the one shared empty instance, so isSomething
 * is false exactly when getThis would return null.
 */
package au.com.garvilor.mobilegisview.model;

/** An optional value: nothing, or this value. */
public final class Maybe<T> {
    private static final Maybe<?> NOTHING = new Maybe<>(null);
    private final T mThis;

    private Maybe(T value) {
        mThis = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> nothing() {
        // One instance serves every T because it holds only null.
        return (Maybe<T>) NOTHING;
    }

    public static <T> Maybe<T> isThis(T value) {
        return value == null ? Maybe.<T>nothing() : new Maybe<>(value);
    }

    public boolean isSomething() {
        return mThis != null;
    }

    public T getThis() {
        return mThis;
    }
}
