package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.DisconnectedEvent;

/**
 * Told when the connection is closed.
 */
public interface DisconnectedListener {

    /**
     * The event carries the close reason and its numeric status code.
     */
    void onDisconnected(DisconnectedEvent event);
}
