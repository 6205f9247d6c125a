/*
 * Checks the frame format ChatMessageEncoder writes and ChatMessageDecoder reads back, plus
 * ChatFileMessage's disk and stream rules and what a ClientConnection's session manager creates.
 * Frames are plain strings: a command line, header lines, a blank line, a JSON body and a NUL
 * terminator. The tests encode typed messages to such strings and decode them back, or feed
 * hand-written strings to the decoder. refused asserts that a call throws exactly the given
 * runtime exception class.
 */
package tr.com.torvato.kafkas.mq.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.netty.buffer.ByteBufUtil;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.impl.MapMessageImpl;
import tr.com.torvato.tms.message.impl.ObjectMessageImpl;
import tr.com.torvato.tms.queue.impl.AscendingQueue;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.impl.ConcurrentTopic;
import tr.com.torvato.tms.util.ObjectMapperBuilder;

/**
 * The encoder, the decoder, the file message and the factories.
 */
public class MessagesTest {

    /**
     * Gives each test a fresh directory, deleted afterwards, for the file message to write into.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static ChatTextMessage text(final String text) {
        final ChatTextMessage message = new ChatTextMessage(StompCommand.MESSAGE);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/kafkas/message");
        message.setText(text);
        return message;
    }

    private static ChatFileMessage file(final byte[] bytes) {
        // The size is set to the array's length, so length() later reports it; for four bytes, 4.
        return new ChatFileMessage.Builder().setCommand("MESSAGE").setFilename("a").setExtension("txt")
                .setSize(bytes.length).setBytes(bytes).build();
    }

    private static void refused(final Runnable call, final Class<? extends RuntimeException> type) {
        try {
            call.run();
            fail("not refused");
        } catch (RuntimeException e) {
            // Exact class equality, so a subclass of the expected exception fails the test.
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void encodeWritesCommandHeadersJsonBodyAndNul() throws Exception {
        final ChatTextMessage hi = text("hi");
        final ChatMessageEncoder encoder = new ChatMessageEncoder(hi);
        final String frame = encoder.encode();
        // Command line, destination header and blank line come before a JSON object body.
        assertTrue(frame, frame.startsWith("MESSAGE\ndestination:/kafkas/message\n\n{"));
        assertTrue(frame, frame.contains("\"message-content-type\":\"TEXT\"") && frame.contains("\"content\":\"hi\""));
        assertTrue(frame.endsWith("}\0"));
        assertEquals(frame, encoder.encodeText().text());
        // encodeBinary carries the UTF-8 bytes of the same frame string that encode gives.
        assertArrayEquals(frame.getBytes(StandardCharsets.UTF_8),
                ByteBufUtil.getBytes(encoder.encodeBinary(hi).content()));
        // An empty text gives an empty body.
        assertEquals("MESSAGE\ndestination:/kafkas/message\n\n\0", new ChatMessageEncoder(text("")).encode());
    }

    @Test
    public void encodeSetsAbsentContentTypeAndRefusesOtherMessages() throws Exception {
        // The JSON has no message-content-type property; the assertion below shows the encoder
        // adds TEXT itself.
        final ChatTextMessage read = new ObjectMapperBuilder().build()
                .readValue("{\"properties\":{},\"content\":\"x\",\"command\":\"SEND\"}", ChatTextMessage.class);
        assertTrue(new ChatMessageEncoder(read).encode().contains("\"message-content-type\":\"TEXT\""));

        // A message of no known kind: null body and payload, and no content type property at
        // first.
        final AbstractChatMessage other = new AbstractChatMessage() {
            public <T> T getBody(final Class<T> type) {
                return null;
            }

            public Destination getDestination() {
                return null;
            }

            public void setCommand(final StompCommand cmd) {
            }

            public String getCommand() {
                return "SEND";
            }

            public Object getPayload() {
                return null;
            }
        };
        // Without a content type the encoder refuses the message.
        refused(() -> new ChatMessageEncoder(other).encode(), ChatMessageEncodeException.class);
        // With a content type it passes the first check, and its body is refused.
        other.setStringProperty(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY, "TEXT");
        refused(() -> new ChatMessageEncoder(other).encode(), ChatMessageEncodeException.class);
    }

    @Test
    public void decodeReadsBackEncodedTextAndFileMessages() throws Exception {
        final ChatMessageDecoder decoder = new ChatMessageDecoder();
        // Non-ASCII text survives the round trip, which exercises UTF-8 handling in both
        // directions.
        final ChatTextMessage text = (ChatTextMessage) decoder.decode(new ChatMessageEncoder(text("grüß")).encode());
        assertEquals("grüß", text.getText());
        assertEquals("MESSAGE", text.getCommand());
        assertEquals("TEXT", text.getStringProperty(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY).get());

        final byte[] bytes = {0, 1, 2, (byte) 255};
        final ChatFileMessage file = (ChatFileMessage) decoder.decode(
                "\n" + new ChatMessageEncoder(file(bytes)).encode());
        assertArrayEquals(bytes, file.readBytes());
        assertEquals("a", file.getFilename());
        assertEquals(4, file.length());
        assertEquals("BYTES", file.getStringProperty(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY).get());
    }

    @Test
    public void decodeGivesNullForOtherFramesAndThrowsOnUnreadableBody() {
        final ChatMessageDecoder decoder = new ChatMessageDecoder();
        // CONNECTED frames give null, as do a MESSAGE with an empty body, an ERROR frame even with
        // a TEXT body, a MAP content type and a bare newline.
        assertNull(decoder.decode("CONNECTED\nversion:1.1\n\n\0"));
        assertNull(decoder.decode("MESSAGE\ndestination:/chat/room/message\n\n\0"));
        assertNull(decoder.decode("ERROR\nmessage:bad\n\n{\"properties\":{\"message-content-type\":\"TEXT\"}}\0"));
        assertNull(decoder.decode("MESSAGE\n\n{\"properties\":{\"message-content-type\":\"MAP\"}}\0"));
        assertNull(decoder.decode("\n"));
        // Only a body that is not JSON throws.
        refused(() -> decoder.decode("MESSAGE\n\nnot json\0"), ChatMessageDecodeException.class);
    }

    @Test
    public void fileMessageWritesIntoItsDirectoryAndRefusesSeparatorsInItsName() throws Exception {
        final byte[] bytes = "content".getBytes(StandardCharsets.UTF_8);
        final ChatFileMessage message = file(bytes);
        // The message writes into the given directory, naming the file filename.extension, so "a"
        // and "txt" give a.txt.
        message.setPath(folder.getRoot().getPath());
        final File written = message.getBody(File.class);
        assertEquals(new File(folder.getRoot(), "a.txt"), written);
        assertArrayEquals(bytes, Files.readAllBytes(written.toPath()));
        assertArrayEquals(bytes, message.getBody(byte[].class));
        assertEquals("content", message.readUTF8());

        // A name that climbs out of the directory is refused both when writing a File body and
        // when asking for a String body.
        message.setFilename("../a");
        refused(() -> message.getBody(File.class), ClientRuntimeException.class);
        refused(() -> message.getBody(String.class), ClientRuntimeException.class);
    }

    @Test
    public void fileMessageRefusesWritesReadOnlyFirstAndOtherReads() {
        final ChatFileMessage message = file(new byte[1]);
        // A write is refused even before readOnly, with ClientRuntimeException. After readOnly it
        // fails with ReadOnlyMessageException instead.
        refused(() -> message.writeUTF8("x"), ClientRuntimeException.class);
        message.readOnly();
        refused(() -> message.writeUTF8("x"), ReadOnlyMessageException.class);
        refused(() -> message.writeInt(1), ReadOnlyMessageException.class);
        refused(message::readInt, ClientRuntimeException.class);
    }

    @Test
    public void sessionManagerCreatesChatMessagesQueuesAndTopics() {
        // An empty Configuration is enough: creating the session manager needs no started
        // connection.
        final ClientConnection connection = new ClientConnection(new Configuration());
        final SessionManager manager = connection.createSessionManager();
        // The anonymous Destination has the default identity equals, so these checks show the very
        // object is kept.
        final Destination destination = new Destination() {
        };
        assertEquals(destination, manager.createTextMessage(destination).getDestination());
        assertEquals(ChatTextMessage.class, manager.createTextMessage().getClass());
        assertEquals(destination, manager.createBytesMessage(destination).getDestination());
        assertEquals(ChatFileMessage.class, manager.createBytesMessage().getClass());
        assertEquals(destination, manager.createObjectMessage(destination).getDestination());
        assertEquals(ObjectMessageImpl.class, manager.createObjectMessage().getClass());
        assertEquals(destination, manager.createMapMessage(destination).getDestination());
        assertEquals(MapMessageImpl.class, manager.createMapMessage().getClass());
        // Asking a map message for a String body throws TMSException.
        refused(() -> manager.createMapMessage().getBody(String.class), TMSException.class);
        assertEquals(AscendingQueue.class, manager.createQueue(connection.createSession()).getClass());
        assertEquals(ConcurrentTopic.class, manager.createTopic("/chat/room/message").getClass());
    }
}
