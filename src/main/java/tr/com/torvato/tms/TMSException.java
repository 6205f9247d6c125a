package tr.com.torvato.tms;

/**
 * Base exception of the messaging framework; unchecked, so connection and message methods can
 * declare it without forcing callers to catch it.
 */
public class TMSException extends RuntimeException {

    public TMSException() {
    }

    public TMSException(String message) {
        super(message);
    }

    public TMSException(String message, Throwable cause) {
        super(message, cause);
    }

    public TMSException(Throwable cause) {
        super(cause);
    }

    /**
     * With writableStackTrace false no stack trace is filled in; with enableSuppression false
     * added suppressed exceptions are dropped.
     */
    public TMSException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
