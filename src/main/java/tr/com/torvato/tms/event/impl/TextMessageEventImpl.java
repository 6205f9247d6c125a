/*
 * Immutable TextMessageEvent: the constructor keeps the TextMessage it is given, and getMessage
 * returns the same reference, so later changes to that message show through.
 */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.TextMessageEvent;
import tr.com.torvato.tms.message.TextMessage;

/**
 * Keeps the message it is given.
 */
public class TextMessageEventImpl implements TextMessageEvent {

    private final TextMessage message;

    public TextMessageEventImpl(final TextMessage message) {
        this.message = message;
    }

    @Override
    public TextMessage getMessage() {
        return message;
    }
}
