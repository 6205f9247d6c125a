package tr.com.torvato.tms.event;

import tr.com.torvato.tms.message.TextMessage;

/**
 * Event that carries a TextMessage.
 */
public interface ConnectedEvent {

    /**
     * The connected event carries a TextMessage, the same type that text listeners get.
     */
    TextMessage getMessage();
}
