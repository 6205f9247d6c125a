package tr.com.torvato.tms.logging;

/**
 * Argument checks shared by the framework.
 */
public final class Assert {

    private Assert() {
    }

    public static void requireNotNull(final Object value) {
        // Only null is rejected; empty strings and empty collections pass.
        if (value == null) {
            throw new NullPointerException("Required value is null.");
        }
    }
}
