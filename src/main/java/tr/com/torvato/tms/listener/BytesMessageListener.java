package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.BytesMessageEvent;

/**
 * Told of each received bytes message.
 */
public interface BytesMessageListener {

    /**
     * Gets the message wrapped in a BytesMessageEvent, not the message itself.
     */
    void onMessage(BytesMessageEvent event);
}
