/*
 * Immutable DisconnectedEvent: the constructor stores a close reason and a status code, and the
 * getters return them unchanged. Neither value is checked, so a null reason or any code passes
 * through.
 */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.DisconnectedEvent;

/**
 * Keeps the close reason and status code it is given.
 */
public class DisconnectedEventImpl implements DisconnectedEvent {

    private final String reason;
    private final int code;

    public DisconnectedEventImpl(final String reason, final int code) {
        this.reason = reason;
        this.code = code;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public int getCode() {
        return code;
    }
}
