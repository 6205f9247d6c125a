/*
 * Map message that holds only a destination and the properties inherited from AbstractMessage. No
 * body is stored, so getBody throws TMSException for every requested type.
 */
package tr.com.torvato.tms.message.impl;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.session.Destination;

/**
 * Generic map message; it has no body type that it can give.
 */
public class MapMessageImpl extends AbstractMessage implements MapMessage {

    private final Destination destination;

    /**
     * The no-argument form gives a message whose destination is null.
     */
    public MapMessageImpl() {
        this(null);
    }

    public MapMessageImpl(final Destination destination) {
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
