/*
 * Gathers everything handed to ConnectionFactory.createConnection(ConnectionConfig) in one mutable
 * holder: a text charset, broker metadata and one slot for each event or message listener kind.
 * Values are not validated, copied or synchronized, so any later setter call changes what every
 * holder of this same instance reads. A config should therefore be complete before it is passed to
 * a factory.
 */
package tr.com.torvato.tms.connection;

import java.nio.charset.Charset;

import tr.com.torvato.tms.listener.BytesMessageListener;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.listener.MapMessageListener;
import tr.com.torvato.tms.listener.ObjectMessageListener;
import tr.com.torvato.tms.listener.TextMessageListener;
import tr.com.torvato.tms.util.Standards;

/**
 * Settings of a connection: its charset, its metadata and its listeners, each unset listener left
 * null; the setters return this for chaining.
 */
public class ConnectionConfig {

    /**
     * Starts as Standards.CHARSET, which is UTF-8, so a config built without setCharset still has
     * a charset; setCharset(null) is stored as given and replaces that default.
     */
    private Charset charset = Standards.CHARSET;
    /**
     * Null until setMetadata is called; no host, port or timeout default is supplied here.
     */
    private ConnectionMetadata metadata;
    /**
     * Each listener field holds at most one listener of its kind, so a second setter call replaces
     * the first instead of adding to it.
     */
    private FailureListener failureListener;
    private MapMessageListener mapMessageListener;
    /**
     * MapMessageListener, like ObjectMessageListener and ConnectingListener, declares no method,
     * so these slots only keep a reference and carry no callback.
     */
    private ObjectMessageListener objectMessageListener;
    private BytesMessageListener bytesMessageListener;
    private TextMessageListener textMessageListener;
    private DisconnectingListener disconnectingListener;
    private DisconnectedListener disconnectedListener;
    private ConnectingListener connectingListener;
    private ConnectedListener connectedListener;

    public Charset getCharset() {
        return charset;
    }

    /**
     * Chaining example: new ConnectionConfig().setCharset(c).setMetadata(m) returns the same
     * instance from both calls, so the chain's result is this config with both fields set.
     */
    public ConnectionConfig setCharset(final Charset charset) {
        this.charset = charset;
        return this;
    }

    public ConnectionMetadata getMetadata() {
        return metadata;
    }

    public ConnectionConfig setMetadata(final ConnectionMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Null when no failure listener was set, so a caller must check it before calling onError.
     */
    public FailureListener getFailureListener() {
        return failureListener;
    }

    public ConnectionConfig setFailureListener(final FailureListener failureListener) {
        this.failureListener = failureListener;
        return this;
    }

    public MapMessageListener getMapMessageListener() {
        return mapMessageListener;
    }

    public ConnectionConfig setMapMessageListener(final MapMessageListener mapMessageListener) {
        this.mapMessageListener = mapMessageListener;
        return this;
    }

    public ObjectMessageListener getObjectMessageListener() {
        return objectMessageListener;
    }

    public ConnectionConfig setObjectMessageListener(final ObjectMessageListener objectMessageListener) {
        this.objectMessageListener = objectMessageListener;
        return this;
    }

    public BytesMessageListener getBytesMessageListener() {
        return bytesMessageListener;
    }

    public ConnectionConfig setBytesMessageListener(final BytesMessageListener bytesMessageListener) {
        this.bytesMessageListener = bytesMessageListener;
        return this;
    }

    public TextMessageListener getTextMessageListener() {
        return textMessageListener;
    }

    public ConnectionConfig setTextMessageListener(final TextMessageListener textMessageListener) {
        this.textMessageListener = textMessageListener;
        return this;
    }

    public DisconnectingListener getDisconnectingListener() {
        return disconnectingListener;
    }

    public ConnectionConfig setDisconnectingListener(final DisconnectingListener disconnectingListener) {
        this.disconnectingListener = disconnectingListener;
        return this;
    }

    public DisconnectedListener getDisconnectedListener() {
        return disconnectedListener;
    }

    public ConnectionConfig setDisconnectedListener(final DisconnectedListener disconnectedListener) {
        this.disconnectedListener = disconnectedListener;
        return this;
    }

    public ConnectingListener getConnectingListener() {
        return connectingListener;
    }

    public ConnectionConfig setConnectingListener(final ConnectingListener connectingListener) {
        this.connectingListener = connectingListener;
        return this;
    }

    public ConnectedListener getConnectedListener() {
        return connectedListener;
    }

    public ConnectionConfig setConnectedListener(final ConnectedListener connectedListener) {
        this.connectedListener = connectedListener;
        return this;
    }
}
