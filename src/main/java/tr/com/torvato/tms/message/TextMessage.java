package tr.com.torvato.tms.message;

/**
 * A message whose body is text.
 */
public interface TextMessage extends Message {

    /**
     * Replaces the whole text; there is no method to append.
     */
    void setText(String text);

    String getText();
}
