package tr.com.torvato.tms.message;

/**
 * A message whose body is a map.
 */
public interface MapMessage extends Message {
}
