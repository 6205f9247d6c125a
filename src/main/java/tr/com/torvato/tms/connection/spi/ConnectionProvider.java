package tr.com.torvato.tms.connection.spi;

import tr.com.torvato.tms.connection.ConnectionFactory;

/**
 * Entry point of a connection implementation.
 */
public interface ConnectionProvider {

    /**
     * Nothing in this interface says whether each call gives a new factory.
     */
    ConnectionFactory createConnectionFactory();
}
