/*
 * Content types the encoder stores under its content-type property, recorded as the constant's
 * name.
 */
package tr.com.torvato.kafkas.mq.chat;

public enum ChatMessageType {

    /**
     * Message type
     */
    TEXT,
    /**
     * Message type
     */
    BYTES;

    @Override
    public String toString() {
        return name();
    }
}
