/*
 * Declares a session's operations: commit, its state, topic subscriptions keyed by Subscription,
 * immediate and Future-returning sends, queues stored under a string id, and its SessionManager.
 * AscendingQueue's commit calls send on its session once per offered message, in offer order.
 */
package tr.com.torvato.tms.session;

import java.io.Closeable;
import java.util.concurrent.Future;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;

/**
 * A session over a connection: subscriptions to topics, sends, and queues kept by id.
 */
public interface Session extends Closeable {

    void commit() throws TMSException;

    ConnectionState state();

    Topic subscribe(Subscription subscription);

    Topic unsubscribe(Subscription subscription);

    Topic getTopic(Subscription subscription);

    void send(Message message);

    Future<Object> sendAsync(Message message);

    Queue addQueue(String qid, Queue queue);

    Queue removeQueue(String qid);

    Queue getQueue(String qid);

    boolean offer(String qid, Message message);

    SessionManager getManager();
}
