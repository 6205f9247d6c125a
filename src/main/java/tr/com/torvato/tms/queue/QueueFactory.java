package tr.com.torvato.tms.queue;

import tr.com.torvato.tms.session.Session;

/**
 * Creates queues bound to a session.
 */
public interface QueueFactory {

    Queue createQueue(Session session);

    /**
     * Same as the one-argument form, but takes options for the queue.
     */
    Queue createQueue(Session session, QueueOptions context);
}
