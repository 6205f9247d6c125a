package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.TextMessageEvent;

/**
 * Told of each received text message.
 */
public interface TextMessageListener {

    /**
     * The name matches BytesMessageListener.onMessage, so one class can implement both by
     * overloading.
     */
    void onMessage(TextMessageEvent event);
}
