package tr.com.torvato.tms.queue;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.Message;

/**
 * Keeps offered messages until commit sends them.
 */
public interface Queue {

    /**
     * Gives whether the message was kept; nothing is sent until commit.
     */
    boolean offer(Message message);

    void commit() throws TMSException;
}
