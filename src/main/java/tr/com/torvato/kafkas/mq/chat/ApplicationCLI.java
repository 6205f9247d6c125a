/*
 * Console chat client that connects to a STOMP-over-WebSocket endpoint and turns typed lines into
 * chat messages. main calls connect, which builds and starts the connection, and then runs
 * runBytesFromConnection. The three read loops share the sub, unsub and exit commands but treat an
 * ordinary line differently: the first sends it as text, the second queues it in a session queue
 * until "commit", and the third sends it as UTF-8 bytes in a file message. Received text and file
 * messages are printed by the two listeners registered in connect.
 */
package tr.com.torvato.kafkas.mq.chat;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.event.BytesMessageEvent;
import tr.com.torvato.tms.event.TextMessageEvent;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.spi.SessionManager;

public class ApplicationCLI {

    /**
     * Host value
     */
    public static final String HOST = "http://203.0.113.10:9090/kafkas-chat/websocket";
    /**
     * Port value
     */
    public static final int PORT = 9090;

    /**
     * Assigned by connect and null until then; every dispatch, session creation and disconnect
     * goes through it.
     */
    private Connection connection;

    /**
     * Created by addToQueue on the first queued line and reused for every later one.
     */
    private Session session;

    /**
     * Also created by addToQueue, so commitQueue needs at least one addToQueue call before it,
     * since the queue is null until then.
     */
    private Queue mainQueue;

    public static void main(String[] args) throws Exception {
        final ApplicationCLI cli = new ApplicationCLI();
        cli.connect();
        cli.runBytesFromConnection();
    }

    /**
     * Prints the text of each received text message to standard output.
     */
    private class MessageReceivedListenerImpl implements MessageReceiveListener {

        @Override
        public void onMessage(TextMessageEvent event) {
            System.out.println("[#] Message received: " + event.getMessage().getText());
        }
    }

    /**
     * Prints each received file message's bytes as decoded by readUTF8.
     */
    private class FileMessageReceivedListenerImpl implements FileReceiveListener {

        @Override
        public void onMessage(BytesMessageEvent event) {
            System.out.println("[#] Message received: " + event.getMessage().readUTF8());
        }
    }

    /**
     * Constructor
     *
     * @throws Exception
     */
    public ApplicationCLI() throws Exception {
        // empty
    }

    /**
     * Run commands typed on the console.
     */
    public void runFromConnection() throws Exception {
        // A closed console makes readLine return null, which ends the loop as "exit" does.
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            final String command = console.readLine();
            if (command == null || "exit".equalsIgnoreCase(command)) {
                disconnect();
                break;
            } else if ("sub".equalsIgnoreCase(command)) {
                subscribe();
            } else if ("unsub".equalsIgnoreCase(command)) {
                unsubscribe();
            } else {
                // Any other line, including an empty one, becomes a text message to
                // /kafkas/message through sendMessage(String).
                sendMessage(command);
            }
        }
    }

    /**
     * Run commands typed on the console.
     */
    public final void runFromSession() throws Exception {
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            final String command = console.readLine();
            if (command == null || "exit".equalsIgnoreCase(command)) {
                disconnect();
                break;
            } else if ("sub".equalsIgnoreCase(command)) {
                subscribe();
            } else if ("unsub".equalsIgnoreCase(command)) {
                unsubscribe();
            } else if ("commit".equalsIgnoreCase(command)) {
                // Only this loop recognises "commit"; in the other two loops the word is sent like
                // any other line.
                commitQueue();
            } else {
                // Lines are only offered to the session queue here; this loop never dispatches
                // them on the connection itself.
                addToQueue(command);
            }
        }
    }
    
    /**
     * Run commands typed on the console.
     */
    public final void runBytesFromConnection() throws Exception {
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            final String command = console.readLine();
            if (command == null || "exit".equalsIgnoreCase(command)) {
                disconnect();
                break;
            } else if ("sub".equalsIgnoreCase(command)) {
                // "sub" subscribes twice: first to the message room through subscribe(), then to
                // the file room with a second SUBSCRIBE whose id and destination are both
                // /chat/room/file.
                subscribe();
                final ChatTextMessage msg = new ChatTextMessage(StompCommand.SUBSCRIBE);
                msg.setHeaderProperty(StompHeaders.ID, "/chat/room/file");
                msg.setHeaderProperty(StompHeaders.DESTINATION, "/chat/room/file");
                connection.dispatch(msg);
            } else if ("unsub".equalsIgnoreCase(command)) {
                // Mirrors "sub" by leaving the message room and then the file room, each with the
                // id it was subscribed under.
                unsubscribe();
                final ChatTextMessage msg = new ChatTextMessage(StompCommand.UNSUBSCRIBE);
                msg.setHeaderProperty(StompHeaders.ID, "/chat/room/file");
                msg.setHeaderProperty(StompHeaders.DESTINATION, "/chat/room/file");
                connection.dispatch(msg);
            } else {
                // The line is encoded as UTF-8 before sending.
                sendMessage(command.getBytes(CharsetUtil.UTF_8));
            }
        }
    }

    /**
     * Command: SEND
     *
     * Send bytes to server.
     *
     * Parameters: - bytes: byte[]
     */
    public final void sendMessage(byte[] bytes) {
        // Builds a file message named test.txt that holds the bytes. The "to" property is not a
        // STOMP header name, so getHeaders leaves it out of the header lines while the destination
        // header is written. The size stays at the constructor's -1 because setSize is not called.
        final ChatFileMessage message = new ChatFileMessage();
        message.setHeaderProperty(StompHeaders.DESTINATION, "/kafkas/file");
        message.setBytes(bytes);
        message.setStringProperty("to", "/kafkas/chat/file");
        message.setCommand(StompCommand.MESSAGE);
        message.setFilename("test");
        message.setExtension("txt");
        connection.dispatch(message);
    }

    /**
     * Command: CONNECT
     *
     * Initiate a connection to the STOMP server.
     */
    public final void connect() {
        // Credentials are fixed here and the host is HOST unless the kafkas.chat.host system
        // property names another; connect must run before any other command because every method
        // uses connection.
        final User user = new User.Builder()
                .setUname("chatuser")
                .setUpass("secret")
                .build();
        final ConnectionMetadata metadata = new ConnectionMetadata();
        metadata.setHost(System.getProperty("kafkas.chat.host", HOST));
        // The port is always PORT, whatever host the property names.
        metadata.setPort(PORT);
        final Configuration configuration = new Configuration();
        // Both listeners go into the configuration handed to ClientConnection; they are the only
        // code here that prints received messages.
        configuration.setMessageReceiveListener(new ApplicationCLI.MessageReceivedListenerImpl());
        configuration.setFileReceiveListener(new ApplicationCLI.FileMessageReceivedListenerImpl());
        configuration.setMetadata(metadata);
        configuration.setUser(user);
        this.connection = new ClientConnection(configuration);
        // start runs last, after the configuration is complete and the field is assigned.
        this.connection.start();
    }

    /**
     * Command: DISCONNECT
     *
     * Break down an existing connection to a broker.
     *
     */
    public final void disconnect() throws IOException {
        // Each loop calls this on "exit" or at end of input, so every loop finishes with the
        // connection closed.
        this.connection.close();
    }

    /**
     * Command: SEND
     *
     * Send message to destination.
     *
     * Parameters:
     * - text: String
     *
     */
    public final void sendMessage(String text) {
        // Uses the same destination that addToQueue gives to queued lines.
        final ChatTextMessage message = new ChatTextMessage(StompCommand.MESSAGE);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/kafkas/message");
        message.setText(text);
        connection.dispatch(message);
    }

    /**
     * Adds a text message to the session queue, creating the session and queue on first use.
     */
    public final void addToQueue(String text) {
        // The session and queue are each created at most once per instance, so all queued lines
        // share one queue.
        if (session == null) {
            session = this.connection.createSession();
        }
        
        if (mainQueue == null) {
            final SessionManager manager = session.getManager();
            mainQueue = manager.createQueue(session);
        }
        final ChatTextMessage message = new ChatTextMessage(StompCommand.MESSAGE);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/kafkas/message");
        message.setText(text);
        mainQueue.offer(message);
    }

    public final void commitQueue() {
        // Relies on mainQueue having been created by an earlier addToQueue call.
        mainQueue.commit();
    }

    /**
     * Command: SUB
     *
     * Subscribe to destination and awaiting messages.
     *
     */
    public final void subscribe() {
        // The id equals the destination, and unsubscribe sends the same id, which under STOMP is
        // how an UNSUBSCRIBE names the subscription it ends.
        final ChatTextMessage msg = new ChatTextMessage(StompCommand.SUBSCRIBE);
        msg.setHeaderProperty(StompHeaders.ID, "/chat/room/message");
        msg.setHeaderProperty(StompHeaders.DESTINATION, "/chat/room/message");
        this.connection.dispatch(msg);
    }

    /**
     * Command: UNSUB
     *
     * Unsubscribe from destination.
     *
     */
    public final void unsubscribe() {
        final ChatTextMessage msg = new ChatTextMessage(StompCommand.UNSUBSCRIBE);
        msg.setHeaderProperty(StompHeaders.ID, "/chat/room/message");
        msg.setHeaderProperty(StompHeaders.DESTINATION, "/chat/room/message");
        this.connection.dispatch(msg);
    }
}
