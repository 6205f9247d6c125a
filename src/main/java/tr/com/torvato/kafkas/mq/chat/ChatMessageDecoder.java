package tr.com.torvato.kafkas.mq.chat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.handler.codec.stomp.StompCommand;

import java.io.IOException;

import tr.com.torvato.tms.util.ObjectMapperBuilder;

/**
 * Turns a received STOMP frame back into a chat message: only a MESSAGE frame with a body is a chat
 * message, and its JSON body, as ChatMessageEncoder wrote it, says by its content type property
 * whether it is text or bytes.
 */
public class ChatMessageDecoder {

    private final ObjectMapper mapper = new ObjectMapperBuilder().build();

    /**
     * Decode one frame; gives null for any frame that is not a chat message.
     *
     * @param text
     * @return
     */
    public ChatMessage decode(final String text) {
        // The frame ends at NUL; end-of-line heartbeats may stand before its command.
        final int end = text.indexOf('\0');
        // The existing comment above covers the heartbeat; replaceFirst strips only the leading CR
        // and LF run, so the command starts the string.
        final String frame = (end < 0 ? text : text.substring(0, end)).replaceFirst("^[\r\n]+", "");
        // Headers end at the first blank line; a frame without one gives null, not an exception.
        final int headerEnd = frame.indexOf("\n\n");
        if (headerEnd < 0) {
            return null;
        }
        // A '\n' exists whenever headerEnd was found; trim also drops a trailing CR from the
        // command line.
        final String command = frame.substring(0, frame.indexOf('\n')).trim();
        final String body = frame.substring(headerEnd + 2);
        // CONNECTED, RECEIPT, ERROR and MESSAGE frames with only whitespace as body all give null.
        if (!StompCommand.MESSAGE.name().equals(command) || body.trim().isEmpty()) {
            return null;
        }

        try {
            final JsonNode json = mapper.readTree(body);
            // A missing properties object or key gives an empty string here, so neither branch
            // matches and null is returned.
            final String type = json.path("properties").path(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY).asText();
            if (ChatMessageType.TEXT.name().equals(type)) {
                return mapper.treeToValue(json, ChatTextMessage.class);
            }
            if (ChatMessageType.BYTES.name().equals(type)) {
                return mapper.treeToValue(json, ChatFileMessage.class);
            }
            return null;
        } catch (IOException e) {
            // Malformed JSON throws an unchecked exception instead of giving null.
            throw new ChatMessageDecodeException(e);
        }
    }
}
