package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.TMSException;

/**
 * Signals that an incoming chat message could not be decoded.
 */
public class ChatMessageDecodeException extends TMSException {

    /**
     * Constructor
     */
    public ChatMessageDecodeException() {
    }

    /**
     * Constructor
     *
     * @param message
     */
    public ChatMessageDecodeException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message
     * @param cause
     */
    public ChatMessageDecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     *
     * @param cause
     */
    public ChatMessageDecodeException(Throwable cause) {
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
    public ChatMessageDecodeException(String message,
            Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
