package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.ConnectedEvent;

/**
 * Told when the connection is open.
 */
public interface ConnectedListener {

    /**
     * The event holds a TextMessage given on connecting.
     */
    void onConnected(ConnectedEvent event);
}
