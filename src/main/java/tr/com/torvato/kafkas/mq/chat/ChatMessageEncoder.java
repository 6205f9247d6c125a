/*
 * Serializes one chat message into a STOMP-style text frame: a command line, header lines, a blank
 * line, a JSON body written by Jackson, and a NUL character. encode fills in the content-type
 * property when it is missing, so encoding can change the message it is given. encodeText wraps
 * the result in a WebSocket text frame. encodeBinary encodes the message passed to it, not the one
 * held here, and copies the encoded bytes into a binary frame.
 */
package tr.com.torvato.kafkas.mq.chat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.Map;

import tr.com.torvato.tms.logging.Assert;
import tr.com.torvato.tms.util.ObjectMapperBuilder;
import tr.com.torvato.tms.util.Standards;

public class ChatMessageEncoder {

    /**
     * Property key holding the message content type.
     */
    public static final String MESSAGE_CONTENT_TYPE_KEY = "message-content-type";

    /**
     * Root level message.
     */
    private final ChatMessage message;

    /**
     * Constructor
     *
     * @param stomp
     */
    public ChatMessageEncoder(final ChatMessage stomp) {
        // A null message is rejected here, before encode can reach it.
        Assert.requireNotNull(stomp);
        this.message = stomp;
    }

    @Override
    public String toString() {
        // toString runs a full encode, so it can also set the content-type property.
        return encode();
    }

    /**
     * Encode STOMP message to string and returns.
     *
     * @return
     */
    public String encode() {
        // The type comes from the class: TEXT for ChatTextMessage, BYTES for ChatFileMessage, and
        // any other class throws. A value that is already present is kept as it is.
        if (!message.containsProperty(MESSAGE_CONTENT_TYPE_KEY)) {
            if (message instanceof ChatTextMessage) {
                message.setObjectProperty(MESSAGE_CONTENT_TYPE_KEY, ChatMessageType.TEXT.name());
            } else if (message instanceof ChatFileMessage) {
                message.setObjectProperty(MESSAGE_CONTENT_TYPE_KEY, ChatMessageType.BYTES.name());
            } else {
                throw new ChatMessageEncodeException("Unknown message type format.");
            }
        }

        final StringBuilder buffer = new StringBuilder();
        buffer.append(message.getCommand());
        buffer.append("\n");

        // Encode all headers.
        for (Map.Entry<String, Object> header : message.getHeaders().entrySet()) {
            buffer.append(header.getKey());
            buffer.append(":");
            buffer.append(header.getValue());
            buffer.append("\n");
        }
        // This blank line separates headers from body and is written even when there is no body.
        buffer.append("\n");

        // Encode message.
        encodeBody(buffer, message);

        // With no headers and empty text the result is the command followed by "\n\n" and this
        // NUL.
        buffer.append((char) 0);
        return buffer.toString();
    }

    /**
     * Encode message body to string buffer.
     *
     * @param buffer
     * @param m
     */
    private void encodeBody(final StringBuilder buffer, final ChatMessage m) {
        if (m instanceof ChatTextMessage) {
            encodeTextBody(buffer, (ChatTextMessage) m);
        } else if (m instanceof ChatFileMessage) {
            encodeBytesBody(buffer, (ChatFileMessage) m);
        } else {
            throw new ChatMessageEncodeException("Unknown message type body format.");
        }
    }

    private void encodeTextBody(final StringBuilder buffer, final ChatTextMessage ctm) {
        // Null or empty text yields no body at all rather than a serialized object.
        if ((ctm.getText() == null) || ctm.getText().isEmpty()) {
            // No more content. Just return.
        } else {
            // A fresh mapper is built on each call, and it serializes the whole ChatTextMessage
            // object, not just its text.
            final ObjectMapper mapper = new ObjectMapperBuilder().build();
            try {
                final String json = mapper.writeValueAsString(ctm);
                buffer.append(json);
            } catch (JsonProcessingException e) {
                throw new ChatMessageEncodeException(e);
            }
        }
    }

    private void encodeBytesBody(final StringBuilder buffer, final ChatFileMessage cfm) {
        // Unlike text messages, file messages are always serialized; @JsonIgnore keeps their
        // writeable flag out of the JSON.
        final ObjectMapper mapper = new ObjectMapperBuilder().build();
        try {
            final String json = mapper.writeValueAsString(cfm);
            buffer.append(json);
        } catch (JsonProcessingException e) {
            throw new ChatMessageEncodeException(e);
        }
    }

    /**
     * Encode message to text web socket frame.
     *
     * @return
     */
    public TextWebSocketFrame encodeText() {
        return new TextWebSocketFrame(encode());
    }

    /**
     * Encode message to binary web socket frame.
     *
     * @param stomp
     * @return
     */
    public BinaryWebSocketFrame encodeBinary(final ChatMessage stomp) {
        // A new encoder is built for the argument, so this.message plays no part in the result.
        final String text = new ChatMessageEncoder(stomp).encode();
        final byte[] bytes = text.getBytes(Standards.CHARSET);
        // copiedBuffer copies the encoded bytes into a new unpooled buffer, which the frame then
        // wraps.
        final ByteBuf buf = Unpooled.copiedBuffer(bytes);
        return new BinaryWebSocketFrame(buf);
    }
}
