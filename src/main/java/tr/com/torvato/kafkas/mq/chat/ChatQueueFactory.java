/*
 * Queue factory that gives the session an AscendingQueue on every call; the variant that takes
 * options passes them on to the queue's constructor.
 */
package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.queue.impl.AscendingQueue;
import tr.com.torvato.tms.session.Session;

public class ChatQueueFactory implements QueueFactory {

    @Override
    public Queue createQueue(Session session) {
        return new AscendingQueue(session);
    }

    @Override
    public Queue createQueue(Session session, QueueOptions context) {
        return new AscendingQueue(session, context);
    }
}
