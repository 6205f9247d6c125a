package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.DisconnectingEvent;

/**
 * Told when the connection starts closing.
 */
public interface DisconnectingListener {

    /**
     * The event carries no data; it only marks that closing began.
     */
    void onDisconnecting(DisconnectingEvent event);
}
