/*
 * Declares the factory behind a session: queues bound to a given session, with or without
 * QueueOptions, topics by name, and the four message kinds, each with or without a destination.
 */
package tr.com.torvato.tms.session.spi;

import tr.com.torvato.tms.message.BytesMessage;
import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.topic.Topic;

/**
 * Creates the queues, topics and messages of a session.
 */
public interface SessionManager {

    /**
     * Matches QueueFactory's createQueue signatures, and createTopic matches TopicFactory, so one
     * manager can serve where either factory is needed.
     */
    Queue createQueue(Session session, QueueOptions context);

    Queue createQueue(Session session);

    Topic createTopic(String name);

    /**
     * Each no-destination overload pairs with one taking a Destination; MapMessageImpl and
     * ObjectMessageImpl show the no-destination form storing a null destination.
     */
    MapMessage createMapMessage();

    MapMessage createMapMessage(Destination destination);

    ObjectMessage createObjectMessage();

    ObjectMessage createObjectMessage(Destination destination);

    BytesMessage createBytesMessage();

    BytesMessage createBytesMessage(Destination destination);

    TextMessage createTextMessage();

    TextMessage createTextMessage(Destination destination);
}
