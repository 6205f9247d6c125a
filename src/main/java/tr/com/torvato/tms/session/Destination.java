package tr.com.torvato.tms.session;

/**
 * Where a message goes.
 */
public interface Destination {
}
