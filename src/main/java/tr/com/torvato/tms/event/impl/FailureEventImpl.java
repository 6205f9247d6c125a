/*
 * Immutable FailureEvent that stores the Throwable it is built with and returns it unchanged from
 * getCause, null included.
 */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.FailureEvent;

/**
 * Keeps the cause it is given.
 */
public class FailureEventImpl implements FailureEvent {

    private final Throwable cause;

    public FailureEventImpl(final Throwable cause) {
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
