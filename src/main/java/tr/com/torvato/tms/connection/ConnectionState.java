package tr.com.torvato.tms.connection;

/**
 * Life cycle of a connection or session.
 */
public enum ConnectionState {
    /**
     * The constants stand in the order that ordinal() and compareTo use; moving one changes both.
     */
    INITIAL,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    STOPPED
}
