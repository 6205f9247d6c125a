/*
 * Connection provider whose factory builds a ClientConnection either from a credential or from a
 * config, converting a config into a Configuration first when it is not one already.
 */
package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionConfig;
import tr.com.torvato.tms.connection.ConnectionCredential;
import tr.com.torvato.tms.connection.ConnectionFactory;
import tr.com.torvato.tms.connection.spi.ConnectionProvider;

public class Ok3Provider implements ConnectionProvider
{
    @Override
    public ConnectionFactory createConnectionFactory()
    {
        return new ConnectionFactory()
        {
            @Override
            public Connection createConnection(ConnectionConfig cfg)
            {
                // A Configuration is passed on as is; any other ConnectionConfig is wrapped by the
                // copy constructor, which keeps its listeners, charset and metadata; a null cfg
                // fails both checks and reaches the exception.
                if (cfg instanceof Configuration) return new ClientConnection((Configuration)cfg);
                if (cfg instanceof ConnectionConfig) return new ClientConnection(new Configuration(cfg));
                throw new ClientRuntimeException("Unknown Config type.");
            }

            @Override
            public Connection createConnection(ConnectionCredential credential)
            {
                return new ClientConnection(credential);
            }
        };
    }
}
