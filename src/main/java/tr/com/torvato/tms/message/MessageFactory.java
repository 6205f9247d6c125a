package tr.com.torvato.tms.message;

import tr.com.torvato.tms.session.Destination;

/**
 * Creates the four kinds of message, with or without a destination.
 */
public interface MessageFactory {

    TextMessage createTextMessage(Destination destination);

    /**
     * Each kind has two overloads; the ones without a Destination leave it to the implementation.
     */
    TextMessage createTextMessage();

    BytesMessage createBytesMessage(Destination destination);

    BytesMessage createBytesMessage();

    ObjectMessage createObjectMessage(Destination destination);

    ObjectMessage createObjectMessage();

    MapMessage createMapMessage(Destination destination);

    MapMessage createMapMessage();
}
