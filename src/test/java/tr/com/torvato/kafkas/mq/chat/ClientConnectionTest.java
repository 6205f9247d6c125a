/*
 * Exercises ClientConnection against a StandInChatServer on a free local port. configuration
 * builds a Configuration with the server's URL, a chatuser/secret user, and receive listeners that
 * turn each received text or file message into a string in the events queue. Tests then check both
 * the frames the server records and the events in arrival order. open starts a connection and
 * consumes its CONNECT frame, so later takeFrame calls see the next frame sent. The server copies
 * a body sent to /kafkas/ROOM only to sockets subscribed to /chat/room/ROOM, so an event appears
 * only when a matching subscription exists. This lets tests show that subscribe and unsubscribe
 * took effect.
 */
package tr.com.torvato.kafkas.mq.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chatserver.StandInChatServer;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.session.Subscription;
import tr.com.torvato.tms.topic.Topic;

/**
 * The connection's life cycle, sending, receiving and the session, against the stand-in chat
 * server.
 */
public class ClientConnectionTest {

    private final StandInChatServer server = new StandInChatServer();
    /**
     * Filled by listener callbacks on other threads and read with a timed poll, so a blocking
     * queue is used.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Kept in a field so listener lambdas, such as the connected listener in the first test, can
     * reach the connection.
     */
    private ClientConnection connection;

    @Before
    public void startServer() throws Exception {
        server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private Configuration configuration(final String url) {
        final ConnectionMetadata metadata = new ConnectionMetadata();
        metadata.setHost(url);
        return new Configuration()
                .setMetadata(metadata)
                .setUser(new User.Builder().setUname("chatuser").setUpass("secret").build())
                .setMessageReceiveListener(e -> events.add("text:" + e.getMessage().getText()))
                .setFileReceiveListener(e -> events.add("file:" + e.getMessage().readUTF8()));
    }

    /** Starts a connection on the stand-in and waits until the stand-in has its CONNECT frame. */
    private ClientConnection open() throws Exception {
        connection = new ClientConnection(configuration(server.url()));
        connection.start();
        assertTrue(server.takeFrame().startsWith("CONNECT\n"));
        return connection;
    }

    private static ChatTextMessage frame(final StompCommand command, final String destination) {
        final ChatTextMessage message = new ChatTextMessage(command);
        // The same value serves as id and destination. The server keys subscriptions by id, so a
        // later frame built the same way for UNSUBSCRIBE removes exactly this one.
        message.setHeaderProperty(StompHeaders.ID, destination);
        message.setHeaderProperty(StompHeaders.DESTINATION, destination);
        return message;
    }

    private static ChatTextMessage text(final String destination, final String text) {
        final ChatTextMessage message = frame(StompCommand.MESSAGE, destination);
        message.setText(text);
        return message;
    }

    private static ChatFileMessage file(final String destination, final String text) {
        final ChatFileMessage message = new ChatFileMessage();
        message.setHeaderProperty(StompHeaders.DESTINATION, destination);
        // The command is set after the destination header here, unlike text messages, whose
        // command comes through the constructor.
        message.setCommand(StompCommand.MESSAGE);
        message.setBytes(text.getBytes(StandardCharsets.UTF_8));
        return message;
    }

    private static boolean executorThreadLive() {
        // Matches the default thread names of Executors.defaultThreadFactory, pool-N-thread-M.
        // This counts such threads from any pool in the JVM, not only the connection's.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("pool-\\d+-thread-\\d+"));
    }

    private String nextEvent() throws InterruptedException {
        // Gives null after five seconds, so a missing event fails the assertEquals it feeds rather
        // than hanging.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void startTellsConnectedListenerWhoMayDispatchAndCloseTellsTheOthers() throws Exception {
        final Configuration cfg = configuration(server.url());
        cfg.setConnectedListener(e -> {
            events.add("connected");
            // Dispatching from inside the connected listener is asserted to work: the SUBSCRIBE
            // frame follows CONNECT at the server.
            connection.dispatch(frame(StompCommand.SUBSCRIBE, "/chat/room/message"));
        });
        cfg.setDisconnectingListener(e -> events.add("disconnecting"));
        cfg.setDisconnectedListener(e -> events.add("disconnected:" + e.getCode()));
        connection = new ClientConnection(cfg);
        connection.start();

        final String connect = server.takeFrame();
        assertTrue(connect, connect.startsWith("CONNECT\n"));
        // The user's uname and upass travel as the CONNECT frame's login and passcode headers.
        assertTrue(connect, connect.contains("\nlogin:chatuser\n") && connect.contains("\npasscode:secret\n"));
        assertEquals("connected", nextEvent());
        assertTrue(server.takeFrame().startsWith("SUBSCRIBE\n"));
        assertTrue(connection.isConnected());
        // A message back through the subscription shows that the CONNECTED frame is read, so no
        // frame arrives after close.
        connection.dispatch(text("/kafkas/message", "before close"));
        assertEquals("text:before close", nextEvent());

        connection.close();
        assertEquals("disconnecting", nextEvent());
        // Disconnecting comes before disconnected, and 1000 is the WebSocket normal-closure code.
        assertEquals("disconnected:1000", nextEvent());
    }

    @Test
    public void unreachableServerTellsFailureListener() throws Exception {
        final int port;
        // Try-with-resources closes the socket at once, so the port is free with nothing
        // listening, and the connect attempt is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final Configuration cfg = configuration("http://127.0.0.1:" + port + "/kafkas-chat/websocket");
        cfg.setFailureListener(e -> events.add("failure:" + e.getCause().getClass().getSimpleName()));
        new ClientConnection(cfg).start();
        assertEquals("failure:ConnectException", nextEvent());
    }

    @Test
    public void startTwiceAndCloseBeforeOpenAreRefusedAndStopThenStartOnlyChangesState() throws Exception {
        try {
            // Closing a connection that was never started throws ClientRuntimeException.
            new ClientConnection(configuration(server.url())).close();
            fail("close before open");
        } catch (ClientRuntimeException expected) {
        }
        open();
        try {
            connection.start();
            fail("start twice");
        } catch (ClientRuntimeException expected) {
        }

        // Stop before any start, then start, reports connected, yet the close below still throws.
        final ClientConnection stopped = new ClientConnection(configuration(server.url()));
        stopped.stop();
        stopped.start();
        assertTrue(stopped.isConnected());
        try {
            // No socket was opened, so there is nothing to close.
            stopped.close();
            fail("stopped connection opened a socket");
        } catch (ClientRuntimeException expected) {
        }
    }

    @Test
    public void dispatchSendsTextAndFileFramesAndRefusesOtherMessages() throws Exception {
        open();
        final ChatTextMessage text = text("/kafkas/message", "hello");
        connection.dispatch(text);
        // The recorded frame equals encode()'s string exactly, so dispatch sends the encoder's
        // output unchanged.
        assertEquals(new ChatMessageEncoder(text).encode(), server.takeFrame());
        final ChatFileMessage file = file("/kafkas/file", "bytes");
        connection.dispatch(file);
        assertEquals(new ChatMessageEncoder(file).encode(), server.takeFrame());

        // The future completes with the frame text itself, which equals what the server received.
        final Object textFrame = connection.dispatchAsync(text("/kafkas/message", "async")).get(5, TimeUnit.SECONDS);
        assertEquals(server.takeFrame(), textFrame);
        final Object fileFrame = connection.dispatchAsync(file("/kafkas/file", "async")).get(5, TimeUnit.SECONDS);
        assertEquals(server.takeFrame(), fileFrame);
        // Each call's executor is shut down, so its thread ends as soon as the frame is sent, long
        // before an abandoned executor would be finalized.
        for (int i = 0; i < 10 && executorThreadLive(); i++) {
            Thread.sleep(20);
        }
        assertFalse(executorThreadLive());

        try {
            // A map message from the session manager is refused by dispatch.
            connection.dispatch(connection.createSessionManager().createMapMessage());
            fail("map message dispatched");
        } catch (ClientRuntimeException expected) {
        }
        try {
            // dispatchAsync also refuses it by throwing directly, not through the returned future.
            connection.dispatchAsync(connection.createSessionManager().createMapMessage());
            fail("map message dispatched");
        } catch (ClientRuntimeException expected) {
        }
    }

    @Test
    public void receivedMessagesReachTheirListenersAndOtherFramesAreSkipped() throws Exception {
        open();
        connection.dispatch(frame(StompCommand.SUBSCRIBE, "/chat/room/message"));
        connection.dispatch(frame(StompCommand.SUBSCRIBE, "/chat/room/file"));
        connection.dispatch(text("/kafkas/message", "hi"));
        // A file sent to /kafkas/file reaches the /chat/room/file subscription made just above.
        connection.dispatch(file("/kafkas/file", "a file"));
        // The CONNECTED frame came first and told no listener.
        assertEquals("text:hi", nextEvent());
        assertEquals("file:a file", nextEvent());
        // onMessage is called directly with a RECEIPT frame, and no event has been added when the
        // check runs right after.
        connection.onMessage(null, "RECEIPT\nreceipt-id:1\n\n\0");
        assertTrue(events.isEmpty());
    }

    @Test
    public void sessionSubscribesSendsQueuesAndCommits() throws Exception {
        // The session is cast to Client, and subscribe is refused until client.connect attaches
        // the connection.
        final Client client = (Client) open().createSession();
        try {
            client.subscribe(new Subscription("/chat/room/message"));
            fail("subscribed before connect");
        } catch (ClientRuntimeException expected) {
        }
        client.connect(connection);

        final Subscription messages = new Subscription("/chat/room/message");
        final Topic topic = client.subscribe(messages);
        assertNotNull(topic);
        // subscribe returns the same Topic that getTopic later finds for that subscription.
        assertSame(topic, client.getTopic(messages));
        client.subscribe(new Subscription("/chat/room/file"));
        client.send(text("/kafkas/message", "via session"));
        assertEquals("text:via session", nextEvent());
        client.sendAsync(text("/kafkas/message", "via async")).get(5, TimeUnit.SECONDS);
        assertEquals("text:via async", nextEvent());

        // unsubscribe returns that same topic. Afterwards the message room has no subscriber, so
        // the next event is the file and "not delivered" never arrives.
        assertSame(topic, client.unsubscribe(messages));
        client.send(text("/kafkas/message", "not delivered"));
        client.send(file("/kafkas/file", "delivered"));
        assertEquals("file:delivered", nextEvent());

        final Queue queue = client.getManager().createQueue(client);
        // addQueue returns null for a new name. Adding under a used name throws rather than
        // replacing the queue.
        assertEquals(null, client.addQueue("q", queue));
        assertSame(queue, client.getQueue("q"));
        try {
            client.addQueue("q", queue);
            fail("queue replaced");
        } catch (ClientRuntimeException expected) {
        }
        assertTrue(client.offer("q", file("/kafkas/file", "queued one")));
        assertTrue(client.offer("q", file("/kafkas/file", "queued two")));
        // Offering to an unknown queue name returns false instead of throwing.
        assertFalse(client.offer("missing", file("/kafkas/file", "lost")));
        // Offered messages are held: no event arrives until commit, and then they come in offer
        // order.
        assertTrue(events.isEmpty());
        client.commit();
        assertEquals("file:queued one", nextEvent());
        assertEquals("file:queued two", nextEvent());
        assertSame(queue, client.removeQueue("q"));

        client.close();
        // Closing the session leaves its state DISCONNECTED.
        assertEquals(ConnectionState.DISCONNECTED, client.state());
    }
}
