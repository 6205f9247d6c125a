package tr.com.torvato.tms.logging;

/**
 * Writes one line per call to System.err, naming the level and the class the logger belongs to;
 * each "{}" in the pattern takes the next argument.
 */
public class SysLogger<T> {

    private final Class<T> owner;

    SysLogger(final Class<T> owner) {
        this.owner = owner;
    }

    public void info(final String pattern, final Object... args) {
        printf(LogLevel.INFO, pattern, args);
    }

    public void printf(final LogLevel level, final String pattern, final Object... args) {
        // A null pattern prints as the word null instead of failing.
        final String text = String.valueOf(pattern);
        final StringBuilder line = new StringBuilder();
        line.append('[').append(level).append("] ").append(owner.getName()).append(": ");
        int from = 0;
        int next = 0;
        int at;
        // Placeholders without an argument left are printed as they are.
        while (next < args.length && (at = text.indexOf("{}", from)) >= 0) {
            // Example: pattern "a {} b {}" with args (1) gives "a 1 b {}"; arguments beyond the
            // placeholders are dropped and a null argument prints as null.
            line.append(text, from, at).append(args[next++]);
            from = at + 2;
        }
        line.append(text.substring(from));
        System.err.println(line);
    }
}
