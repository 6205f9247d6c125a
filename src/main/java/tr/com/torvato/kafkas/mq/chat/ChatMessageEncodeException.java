package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.TMSException;

/**
 * Thrown when a chat message cannot be turned into its STOMP text form.
 */
public class ChatMessageEncodeException extends TMSException {

    /**
     * Constructor
     */
    public ChatMessageEncodeException() {
    }

    /**
     * Constructor
     *
     * @param message
     */
    public ChatMessageEncodeException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message
     * @param cause
     */
    public ChatMessageEncodeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     *
     * @param cause
     */
    public ChatMessageEncodeException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     *
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    public ChatMessageEncodeException(String message,
            Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
