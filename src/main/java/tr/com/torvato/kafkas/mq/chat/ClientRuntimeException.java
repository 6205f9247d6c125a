package tr.com.torvato.kafkas.mq.chat;

/**
 * Signals a misuse or a failure of the chat client.
 */
public class ClientRuntimeException extends RuntimeException {

    /**
     * Constructor
     */
    public ClientRuntimeException() {
    }

    /**
     * Constructor
     *
     * @param message
     */
    public ClientRuntimeException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param cause
     */
    public ClientRuntimeException(Throwable cause) {
        // The cause is kept and, as with any RuntimeException, its text becomes the message.
        super(cause);
    }
}
