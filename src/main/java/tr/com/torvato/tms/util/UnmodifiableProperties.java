/*
 * Takes its entries once, in the constructor, and then reads them as an ordinary Properties; each
 * overridden mutator throws from refused().
 */
package tr.com.torvato.tms.util;

import java.util.Map;
import java.util.Properties;

/**
 * A copy of other properties that refuses changes through put, putAll, remove and clear;
 * setProperty and load go through put.
 */
public class UnmodifiableProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * Copies with super.put because this class's own put throws. Only the source's own entries are
     * copied, not its defaults, since Properties.entrySet leaves defaults out.
     */
    public UnmodifiableProperties(final Properties properties) {
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            super.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A new exception is built for each refused call, so each one carries its own stack trace.
     */
    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("Properties cannot be modified.");
    }

    @Override
    public synchronized Object put(final Object key, final Object value) {
        throw refused();
    }

    @Override
    public synchronized void putAll(final Map<?, ?> t) {
        throw refused();
    }

    @Override
    public synchronized Object remove(final Object key) {
        throw refused();
    }

    @Override
    public synchronized void clear() {
        throw refused();
    }
}
