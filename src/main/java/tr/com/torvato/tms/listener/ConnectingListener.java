package tr.com.torvato.tms.listener;

/**
 * Told while the connection opens.
 */
public interface ConnectingListener {
}
