/*
 * Holds where a broker is reached and how: host, port, a retry flag, a read timeout, a ping
 * interval and an optional proxy. Unlike ConnectionConfig, its setters return nothing, so they
 * cannot be chained.
 */
package tr.com.torvato.tms.connection;

import java.net.Proxy;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Where and how a connection reaches its broker; timeouts are an amount with its unit.
 */
public class ConnectionMetadata {

    private String host;
    /**
     * Zero until setPort; no range is checked.
     */
    private int port;
    /**
     * Retrying on a connection failure stays on unless setRetryOnConnectionFailure(false) is
     * called.
     */
    private boolean retryOnConnectionFailure = true;
    /**
     * Null until set; setReadTimeout(30, TimeUnit.SECONDS) stores a new immutable entry with key
     * 30 and value SECONDS.
     */
    private Map.Entry<Long, TimeUnit> readTimeout;
    private Map.Entry<Long, TimeUnit> pingInterval;
    /**
     * Null means no proxy was given.
     */
    private Proxy proxy;

    /**
     * The broker's URL.
     */
    public void setHost(final String host) {
        this.host = host;
    }

    public String host() {
        return host;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setRetryOnConnectionFailure(final boolean retryOnConnectionFailure) {
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public void setReadTimeout(final long amount, final TimeUnit unit) {
        this.readTimeout = new AbstractMap.SimpleImmutableEntry<>(amount, unit);
    }

    public Map.Entry<Long, TimeUnit> readTimeout() {
        return readTimeout;
    }

    public void setPingInterval(final long amount, final TimeUnit unit) {
        this.pingInterval = new AbstractMap.SimpleImmutableEntry<>(amount, unit);
    }

    public Map.Entry<Long, TimeUnit> pingInterval() {
        return pingInterval;
    }

    public void setProxy(final Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy proxy() {
        return proxy;
    }
}
