package tr.com.torvato.tms.event;

/**
 * The connection is closed; carries the close reason and status code.
 */
public interface DisconnectedEvent {

    String getReason();

    /**
     * The numeric status code sent with the close, paired with the reason text.
     */
    int getCode();
}
