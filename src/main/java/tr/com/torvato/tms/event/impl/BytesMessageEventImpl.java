/*
 * Immutable BytesMessageEvent: the constructor keeps the BytesMessage it is given, and getMessage
 * returns that same reference, null included.
 */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.BytesMessageEvent;
import tr.com.torvato.tms.message.BytesMessage;

/**
 * Keeps the message it is given.
 */
public class BytesMessageEventImpl implements BytesMessageEvent {

    private final BytesMessage message;

    public BytesMessageEventImpl(final BytesMessage message) {
        this.message = message;
    }

    @Override
    public BytesMessage getMessage() {
        return message;
    }
}
