/*
 * Object message made of a destination and AbstractMessage's property map. No body is stored, so
 * every getBody call fails with TMSException, whatever class is passed.
 */
package tr.com.torvato.tms.message.impl;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.session.Destination;

/**
 * Generic object message; it has no body type that it can give.
 */
public class ObjectMessageImpl extends AbstractMessage implements ObjectMessage {

    private final Destination destination;

    public ObjectMessageImpl() {
        this(null);
    }

    /**
     * The destination is fixed at construction and may be null, which the no-argument constructor
     * passes.
     */
    public ObjectMessageImpl(final Destination destination) {
        this.destination = destination;
    }

    @Override
    public <T> T getBody(final Class<T> type) throws TMSException {
        throw new TMSException("Unsupported Type");
    }

    @Override
    public Destination getDestination() {
        return destination;
    }
}
