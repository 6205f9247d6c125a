package tr.com.torvato.tms.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Maybe<T> {

    private final T value;

    private Maybe(final T value) {
        this.value = value;
    }

    /**
     * A null value gives an empty Maybe.
     */
    public static <T> Maybe<T> ofNullable(final T value) {
        // There is no separate empty instance; a null value only makes isPresent false.
        return new Maybe<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            // Calling get on an empty Maybe throws, so callers check isPresent first.
            throw new NoSuchElementException("No value present.");
        }
        return value;
    }
}
