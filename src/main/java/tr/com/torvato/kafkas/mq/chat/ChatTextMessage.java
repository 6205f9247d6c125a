/*
 * A chat message that carries text, an optional destination and a STOMP command name. Every
 * constructor, including the private one that the Builder calls, passes through the three-argument
 * constructor, so each instance is tagged with the TEXT content type. getBody renders the whole
 * message as its encoded string, while getText and getPayload return only the raw content.
 */
package tr.com.torvato.kafkas.mq.chat;

import io.netty.handler.codec.stomp.StompCommand;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.session.Destination;

public class ChatTextMessage extends AbstractChatMessage implements ChatMessage, TextMessage {

    private Destination destination;
    private String content;
    private String command;


    public ChatTextMessage() {
        this(null, null, null);
    }

    /**
     * Copies the builder's fields when build runs, so later changes to the same Builder do not
     * reach this message.
     */
    private ChatTextMessage(final Builder b) {
        this(b.destination, b.content, b.command);
    }

    /**
     * Stores the enum's name, for example "SUBSCRIBE", as the command string.
     */
    public ChatTextMessage(final StompCommand cmd) {
        this(null, null, cmd.name());
    }

    public ChatTextMessage(final String text) {
        this(null, text, null);
    }

    public ChatTextMessage(final Destination destination) {
        this(destination, null);
    }

    public ChatTextMessage(final Destination destination, final String text) {
        this(destination, text, null);
    }

    public ChatTextMessage(final Destination destination, final String content, final String command) {
        this.destination     = destination;
        this.content         = content;
        this.command         = command;

        // All constructors end here, so the content-type property is always present;
        // ClientConnection.onMessage reads this key to choose between the text and file listeners.
        setObjectProperty(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY, ChatMessageType.TEXT.name());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBody(final Class<T> type) throws TMSException {
        // String is the only supported type, and the result is the full encoded message, not just
        // the text; any other type, including null, throws.
        if (String.class.equals(type)) {
            return (T) new ChatMessageEncoder(this).encode();
        }
        throw new TMSException("Unsupported Type");
    }

    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public void setCommand(StompCommand cmd) {
        this.command = cmd.toString();
    }

    @Override
    public void setText(final String utf8Text) {
        this.content = utf8Text;
    }

    @Override
    public String getText() {
        return content;
    }

    @Override
    public Destination getDestination() {
        return this.destination;
    }

    @Override
    public String getPayload() {
        // The payload is the raw content, the same value getText returns, with no encoding.
        return getText();
    }

    public static class Builder {
        private Destination destination;
        private String content;
        private String command;

        /**
         * Each call makes a new message from the builder's current fields; fields never set stay
         * null.
         */
        public ChatTextMessage build() {
            return new ChatTextMessage(this);
        }

        public Builder setDestination(final Destination destination) {
            this.destination    =   destination;
            return this;
        }

        public Builder setContent(final String content) {
            this.content        =   content;
            return this;
        }

        public Builder setCommand(final String command) {
            this.command        =   command;
            return this;
        }
    }

}
