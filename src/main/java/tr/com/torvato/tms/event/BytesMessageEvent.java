package tr.com.torvato.tms.event;

import tr.com.torvato.tms.message.BytesMessage;

/**
 * Event that carries a BytesMessage.
 */
public interface BytesMessageEvent {

    /**
     * The bytes message handed to the listener; its body is read through BytesMessage.
     */
    BytesMessage getMessage();
}
