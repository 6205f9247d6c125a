/*
 * Declares a broker connection's operations: starting and stopping it, dispatching a message
 * directly or as a Future, creating sessions and session managers, and giving its id.
 */
package tr.com.torvato.tms.connection;

import java.io.Closeable;
import java.util.concurrent.Future;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.spi.SessionManager;

/**
 * One connection to a message broker.
 */
public interface Connection extends Closeable {

    void start() throws TMSException;

    void stop() throws TMSException;

    void dispatch(Message message);

    Future<Object> dispatchAsync(Message message);

    Session createSession();

    SessionManager createSessionManager();

    String getId();
}
