package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.FailureEvent;

/**
 * Told when the connection fails.
 */
public interface FailureListener {

    /**
     * The failure's throwable is read from the event with getCause.
     */
    void onError(FailureEvent event);
}
