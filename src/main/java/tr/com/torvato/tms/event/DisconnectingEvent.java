package tr.com.torvato.tms.event;

/**
 * The connection is closing.
 */
public interface DisconnectingEvent {
}
