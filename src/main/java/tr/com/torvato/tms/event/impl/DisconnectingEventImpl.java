package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.DisconnectingEvent;

/**
 * The connection is closing.
 */
public class DisconnectingEventImpl implements DisconnectingEvent {
}
