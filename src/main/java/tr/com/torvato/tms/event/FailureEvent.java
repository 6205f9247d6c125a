package tr.com.torvato.tms.event;

/**
 * The connection failed; carries the cause.
 */
public interface FailureEvent {

    /**
     * The throwable that made the connection fail, as the implementation gives it.
     */
    Throwable getCause();
}
