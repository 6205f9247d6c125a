package tr.com.torvato.tms.queue.impl;

import java.util.ArrayList;
import java.util.List;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Session;

/**
 * Keeps offered messages and, on commit, sends them through its session in the order they were
 * offered, then empties.
 */
public class AscendingQueue implements Queue {

    private final Session session;
    private final List<Message> messages = new ArrayList<>();

    public AscendingQueue(final Session session) {
        this.session = session;
    }

    /**
     * No option changes how this queue works.
     */
    public AscendingQueue(final Session session, final QueueOptions options) {
        this(session);
    }

    @Override
    public synchronized boolean offer(final Message message) {
        // Null is accepted; commit then passes it to session.send.
        return messages.add(message);
    }

    @Override
    public synchronized void commit() throws TMSException {
        // If send throws partway, the list is not cleared, so a later commit sends the earlier
        // messages again.
        for (Message message : messages) {
            session.send(message);
        }
        messages.clear();
    }
}
