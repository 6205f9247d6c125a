package tr.com.torvato.tms.topic;

/**
 * A topic that a session subscribes to.
 */
public interface Topic {
}
