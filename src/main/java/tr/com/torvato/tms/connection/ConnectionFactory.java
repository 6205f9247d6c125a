package tr.com.torvato.tms.connection;

/**
 * Creates connections from settings or from a login.
 */
public interface ConnectionFactory {

    Connection createConnection(ConnectionConfig cfg);

    /**
     * This overload takes no config, so the caller gives no listeners or metadata.
     */
    Connection createConnection(ConnectionCredential credential);
}
