/*
 * A messaging session bound to one Connection. It keeps a subscription-to-topic map and a
 * qid-to-queue map, and tracks its lifecycle in an atomic state. A shared mutex serializes
 * dispatches with subscribe, unsubscribe, commit and queue offers. Callers must run connect before
 * subscribe or unsubscribe, because the constructor leaves the state at INITIAL and only connect
 * sets CONNECTED. connect also replaces the connection and manager given to the constructor.
 * Subscribing stores a topic from the manager and sends a STOMP SUBSCRIBE frame through the
 * connection.
 */
package tr.com.torvato.kafkas.mq.chat;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.logging.SysLogCache;
import tr.com.torvato.tms.logging.SysLogger;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.Subscription;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;

public class Client implements Session {

    private final SysLogger<Client> log                         =   SysLogCache.getInstance().getOrCreateLogger(Client.class);

    /**
     * Starts at INITIAL; connect moves it to CONNECTED and close moves it to DISCONNECTED.
     */
    private final AtomicReference<ConnectionState> state        =   new AtomicReference<>(ConnectionState.INITIAL);
    /**
     * Keyed by the Subscription object, so lookups depend on Subscription's equals and hashCode.
     */
    private final ConcurrentHashMap<Subscription, Topic>  topics=   new ConcurrentHashMap<>(32);
    private final ConcurrentHashMap<String,Queue>           queues=   new ConcurrentHashMap<>(16);

    private Connection connection;
    private SessionManager manager;
    /**
     * Held around every synchronous dispatch and every change to topics, so frames from concurrent
     * callers are not interleaved with subscription bookkeeping.
     */
    private final Object mutex=new Object();

    public Client(final ClientConnection connection, final SessionManager manager) {
        this.connection =   connection;
        this.manager    =   manager;
    }

    /**
     * getAndSet returns the previous state and get then reads the new one, so the log reads, for
     * example, "INITIAL to CONNECTED".
     */
    protected void checkpoint(final ConnectionState cs) {
        log.info("Client status has changed from {} to {}.", state.getAndSet(cs), state.get());
    }

    public void flush() throws IOException {
        // Flush has no implementation at WS level.
    }

    @Override
    public void commit() throws TMSException {
        synchronized (mutex) {
            // Commits each registered queue in map order, then flushes; an IOException from flush
            // is rethrown unchecked.
            for (Map.Entry<String, Queue> entry : queues.entrySet()) {
                final Queue value = entry.getValue();
                value.commit();
            }

            try {
                flush();
            } catch (IOException e) {
                throw new ClientRuntimeException(e);
            }
        }
    }

    public void connect(final Connection connection) {
        // Only CONNECTED is refused, so a session in DISCONNECTED after close can connect again.
        if (state.get().equals(ConnectionState.CONNECTED)) {
            throw new ClientRuntimeException("Client already connected.");
        }

        synchronized (mutex) {
            // The manager is rebuilt from the new connection, replacing the one passed to the
            // constructor.
            manager         =   connection.createSessionManager();
            this.connection =   connection;

            checkpoint(ConnectionState.CONNECTED);
        }
    }

    @Override
    public void close() throws IOException {
        // Only the recorded state changes; the underlying connection is not closed here.
        checkpoint(ConnectionState.DISCONNECTED);
    }

    @Override
    public ConnectionState state() {
        return this.state.get();
    }

    @Override
    public Topic subscribe(final Subscription subscription) {
        if (!state.get().equals(ConnectionState.CONNECTED)) {
            throw new ClientRuntimeException("Client is not connected.");
        }

        final Topic topic;
        synchronized (mutex) {
            // A repeated subscribe with an equal Subscription replaces the stored topic with a
            // fresh one from the manager.
            topics.put(subscription, manager.createTopic(subscription.getName()));

            // ---------------------------------------------------------------------------------------------------------------
            // Send subscribe message to the backend
            // ---------------------------------------------------------------------------------------------------------------
            final ChatTextMessage msg = new ChatTextMessage(StompCommand.SUBSCRIBE);
            // The subscription name serves as both the STOMP id and the destination; unsubscribe
            // sends the same name as its id.
            msg.setHeaderProperty(StompHeaders.ID, subscription.getName());
            msg.setHeaderProperty(StompHeaders.DESTINATION, subscription.getName());
            connection.dispatch(msg);

            topic = topics.get(subscription);
        }

        return topic;
    }

    @Override
    public Topic unsubscribe(final Subscription subscription) {
        if (!state.get().equals(ConnectionState.CONNECTED)) {
            throw new ClientRuntimeException("Client is not connected.");
        }

        // An unknown subscription returns null and sends no UNSUBSCRIBE frame.
        if (!topics.containsKey(subscription)) {
            return null;
        }

        final Topic topic;
        synchronized (mutex) {
            final ChatTextMessage m = new ChatTextMessage(StompCommand.UNSUBSCRIBE);
            m.setHeaderProperty(StompHeaders.ID, subscription.getName());
            connection.dispatch(m);

            // Returns the topic that was mapped to the subscription.
            topic = topics.remove(subscription);
        }

        return topic;
    }

    @Override
    public Topic getTopic(final Subscription subscription) {
        return topics.get(subscription);
    }

    @Override
    public void send(final Message message) {
        synchronized (mutex) {
            connection.dispatch(message);
        }
    }

    @Override
    public Future<Object> sendAsync(final Message message) {
        // Unlike send, this path does not take the mutex; ordering is left to the connection's
        // async dispatch.
        return connection.dispatchAsync(message);
    }

    @Override
    public Queue addQueue(final String qid, final Queue queue) {
        // Check and put are taken together under the mutex, so only one of two adds with the same
        // qid succeeds; put returns null for a new key.
        synchronized (mutex) {
            if (queues.containsKey(qid)) {
                throw new ClientRuntimeException("Queue exists with given qid, queues cannot be overridden.");
            }
            // put returns the previous value, which is null here because the key was just checked
            // to be absent.
            return queues.put(qid, queue);
        }
    }

    @Override
    public Queue removeQueue(final String qid) {
        // Runs without the mutex; ConcurrentHashMap still makes the removal itself atomic.
        return queues.remove(qid);
    }

    @Override
    public Queue getQueue(final String qid) {
        return queues.get(qid);
    }

    @Override
    public boolean offer(final String qid, final Message message) {
        synchronized (mutex) {
            final Queue q = queues.get(qid);
            // An unknown qid yields false instead of an exception.
            if (q == null) {
                return false;
            }
            return q.offer(message);
        }
    }

    @Override
    public SessionManager getManager() {
        return manager;
    }

}
