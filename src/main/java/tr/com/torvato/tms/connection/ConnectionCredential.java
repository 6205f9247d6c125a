package tr.com.torvato.tms.connection;

/**
 * Login of a connection.
 */
public interface ConnectionCredential {

    /**
     * Used by ConnectionFactory to create a connection from a login alone.
     */
    String username();

    String password();
}
