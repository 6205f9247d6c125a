package tr.com.torvato.tms.listener;

/**
 * Told of received object messages.
 */
public interface ObjectMessageListener {
}
