/*
 * Immutable ConnectedEvent: the constructor keeps the TextMessage it receives, and getMessage
 * returns that same reference, or null when null was passed.
 */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.ConnectedEvent;
import tr.com.torvato.tms.message.TextMessage;

/**
 * Keeps the message it is given.
 */
public class ConnectedEventImpl implements ConnectedEvent {

    private final TextMessage message;

    public ConnectedEventImpl(final TextMessage message) {
        this.message = message;
    }

    @Override
    public TextMessage getMessage() {
        return message;
    }
}
