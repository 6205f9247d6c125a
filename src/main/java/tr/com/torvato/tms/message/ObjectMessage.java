package tr.com.torvato.tms.message;

/**
 * A message whose body is an object.
 */
public interface ObjectMessage extends Message {
}
