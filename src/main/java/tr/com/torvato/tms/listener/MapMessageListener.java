package tr.com.torvato.tms.listener;

/**
 * Told of received map messages.
 */
public interface MapMessageListener {
}
