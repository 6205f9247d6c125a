/*
 * Hands out one SysLogger per class for the whole process. getOrCreateLogger uses
 * ConcurrentHashMap.computeIfAbsent, so concurrent first calls for one class get the same logger,
 * and later calls reuse it.
 */
package tr.com.torvato.tms.logging;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one logger per class for the whole process.
 */
public final class SysLogCache {

    private static final SysLogCache INSTANCE = new SysLogCache();

    private final ConcurrentHashMap<Class<?>, SysLogger<?>> loggers = new ConcurrentHashMap<>();

    private SysLogCache() {
    }

    public static SysLogCache getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> SysLogger<T> getOrCreateLogger(final Class<T> type) {
        return (SysLogger<T>) loggers.computeIfAbsent(type, SysLogger::new);
    }
}
