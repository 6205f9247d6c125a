package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.TMSException;

/**
 * TMS exception for a write to a read-only message; each constructor passes its arguments
 * straight to TMSException.
 */
public class ReadOnlyMessageException extends TMSException
{
    public ReadOnlyMessageException()
    {
    }

    public ReadOnlyMessageException(String message)
    {
        super(message);
    }

    public ReadOnlyMessageException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReadOnlyMessageException(Throwable cause)
    {
        super(cause);
    }

    public ReadOnlyMessageException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
