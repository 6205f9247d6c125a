/*
 * Connects to a STOMP server over an OkHttp WebSocket and acts as both the socket listener and the
 * Connection used by sessions. start sends an upgrade request carrying STOMP headers. OkHttp then
 * calls onOpen, which stores the socket, sends a CONNECT frame, creates the graceful closer and
 * notifies the connected listener. dispatch and dispatchAsync encode text or file messages into
 * text frames on that socket, so they depend on onOpen having run. Incoming frames go through
 * onMessage, which decodes them and routes them by their content-type property to the text or file
 * listener. Lifecycle callbacks and start, stop and onOpen record their transitions in the shared
 * atomic state.
 */
package tr.com.torvato.kafkas.mq.chat;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionCredential;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.event.BytesMessageEvent;
import tr.com.torvato.tms.event.ConnectedEvent;
import tr.com.torvato.tms.event.DisconnectedEvent;
import tr.com.torvato.tms.event.DisconnectingEvent;
import tr.com.torvato.tms.event.FailureEvent;
import tr.com.torvato.tms.event.TextMessageEvent;
import tr.com.torvato.tms.event.impl.BytesMessageEventImpl;
import tr.com.torvato.tms.event.impl.ConnectedEventImpl;
import tr.com.torvato.tms.event.impl.DisconnectedEventImpl;
import tr.com.torvato.tms.event.impl.DisconnectingEventImpl;
import tr.com.torvato.tms.event.impl.FailureEventImpl;
import tr.com.torvato.tms.event.impl.TextMessageEventImpl;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.logging.LogLevel;
import tr.com.torvato.tms.logging.SysLogCache;
import tr.com.torvato.tms.logging.SysLogger;
import tr.com.torvato.tms.message.BytesMessage;
import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.message.MessageFactory;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;
import tr.com.torvato.tms.topic.TopicFactory;
import tr.com.torvato.tms.util.Maybe;

public class ClientConnection extends WebSocketListener implements Connection {

    private final SysLogger<ClientConnection> log                                   =   SysLogCache.getInstance().getOrCreateLogger(ClientConnection.class);
    /**
     * Starts at INITIAL; start, stop and the onOpen, onClosing and onClosed callbacks change it
     * through checkpoint.
     */
    private final AtomicReference<ConnectionState> state                            =   new AtomicReference<>(ConnectionState.INITIAL);

    /**
     * Created in the constructor and cleared by close.
     */
    private       ChatMessageDecoder decoder;
    private final OkHttpClient okHttpClient;
    private final User user;
    /**
     * Null until onOpen stores the opened socket, and set back to null by close.
     */
    private       WebSocket ws;

    private final MessageFactory messageFactory;
    private final TopicFactory topicFactory;
    private final QueueFactory queueFactory;

    private final String stompAcceptVersion;
    private final String heartbeat;

    private final ConnectedListener connectedListener;
    private final ConnectingListener connectingListener;
    private final DisconnectedListener disconnectedListener;
    private final MessageReceiveListener messageReceiveListener;
    private final FileReceiveListener fileReceiveListener;
    private final DisconnectingListener disconnectingListener;
    private final FailureListener failureListener;

    private final ConnectionMetadata metadata;
    /**
     * Used only to turn binary frames into text before decoding.
     */
    private final Charset charset                                                   =   CharsetUtil.UTF_8;
    /**
     * Created in onOpen; close refuses to run while it is null.
     */
    private GracefulClose gfc;

    public ClientConnection(final ConnectionCredential credential) {
        this(new Configuration(credential));
    }

    public ClientConnection(final Configuration cfg) {
        this.connectedListener = cfg.getConnectedListener();
        this.connectingListener = cfg.getConnectingListener();
        this.disconnectedListener  = cfg.getDisconnectedListener();
        this.disconnectingListener = cfg.getDisconnectingListener();

        this.messageReceiveListener = cfg.getMessageReceiveListener();
        this.fileReceiveListener = cfg.getFileReceiveListener();

        this.failureListener = cfg.getFailureListener();
        this.metadata = cfg.getMetadata();
        this.messageFactory = cfg.getMessageFactory();
        this.topicFactory = cfg.getTopicFactory();
        this.queueFactory = cfg.getQueueFactory();

        this.stompAcceptVersion   =   cfg.getStompAcceptVersion();
        this.heartbeat            =   cfg.getHeartbeat();

        this.user = cfg.getUser();
        // The OkHttp client is built once per connection from the configuration.
        this.okHttpClient = cfg.buildOkHttp();

        this.decoder = new ChatMessageDecoder();
    }

    protected void checkpoint(final LogLevel logLvl, final ConnectionState state) {
        // The log shows the previous state from getAndSet followed by the new one, for example
        // "CONNECTING to CONNECTED".
        log.printf(logLvl, "Connection state's changed from {} to {}.", this.state.getAndSet(state), this.state.get());
    }

    private static class GracefulClose {
        /**
         * 1000 is the WebSocket normal-closure status code.
         */
        private static final int GRACEFUL_STATUS_CODE                           =   1000;

        private final WebSocket ws;

        GracefulClose(final WebSocket ws) {
            this.ws = ws;
        }

        void closeGracefully() {
            ws.close(GRACEFUL_STATUS_CODE, "Greceful Disconnection.");
        }

        void closeGracefully(final String reason) {
            ws.close(GRACEFUL_STATUS_CODE, reason);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing requires both CONNECTED state and a socket opened through onOpen; otherwise an
        // exception is thrown.
        if(!state.get().equals(ConnectionState.CONNECTED) || gfc==null) {
            throw new ClientRuntimeException();
        }

        gfc.closeGracefully();

        // The references are cleared at once, while the state change is left to the onClosing and
        // onClosed callbacks.
        this.ws = null;
        this.gfc = null;
        this.decoder = null;
    }

    @Override
    public void start() throws TMSException {
        if (isConnected()) {
            throw new ClientRuntimeException("Connection already established.");
        }

        // After stop, start only records CONNECTED at WARN level and returns without opening a
        // socket.
        if(stopped()) {
            checkpoint(LogLevel.WARN, ConnectionState.CONNECTED);
            return;
        }

        // The STOMP version, heartbeat and credentials are sent as HTTP headers on the upgrade
        // request, and onOpen repeats them in the CONNECT frame.
        final Request request=new Request.Builder()
                .header(StompHeaders.ACCEPT_VERSION       .toString(), stompAcceptVersion)
                .header(StompHeaders.HEART_BEAT           .toString(), heartbeat)
                .header(StompHeaders.LOGIN                .toString(), user.getCredential().username())
                .header(StompHeaders.PASSCODE             .toString(), user.getCredential().password())
                .url(metadata.host()).build();

        // newWebSocket returns at once; the outcome arrives later on this listener through onOpen
        // or onFailure.
        okHttpClient.newWebSocket(request, this);
        checkpoint(LogLevel.INFO, ConnectionState.CONNECTING);

        // ExecutorService.shutdown lets the work already submitted to OkHttp's dispatcher finish
        // but refuses any new tasks on that executor.
        okHttpClient.dispatcher().executorService().shutdown();
    }

    protected boolean stopped() {
        return state.get().equals(ConnectionState.STOPPED);
    }

    @Override
    public void stop() throws TMSException {
        checkpoint(LogLevel.WARN, ConnectionState.STOPPED);
    }

    @Override
    public void dispatch(final Message message) {
        // Text and file messages are each encoded by ChatMessageEncoder into one text frame; any
        // other message type throws.
        if (message instanceof ChatTextMessage) {
            final ChatMessageEncoder encoder = new ChatMessageEncoder((ChatTextMessage) message);
            final String encoded = encoder.encode();
            // The boolean returned by send is not checked on this path, whereas dispatchAsync
            // turns a false result into an exception.
            this.ws.send(encoded);
            return;
        }

        if (message instanceof ChatFileMessage) {
            final ChatMessageEncoder encoder = new ChatMessageEncoder((ChatFileMessage) message);
            final String encoded = encoder.encode();
            this.ws.send(encoded);
            return;
        }

        throw new ClientRuntimeException("Unknown message type format.");
    }

    @Override
    public Future<Object> dispatchAsync(final Message message) {
        if (message instanceof ChatTextMessage) {
            final ChatMessageEncoder encoder = new ChatMessageEncoder((ChatTextMessage) message);
            final String encoded = encoder.encode();

            // Each call creates a single-thread executor, shut down once the task is submitted.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            // On success the future's value is the encoded string; if send returns false, get
            // throws an ExecutionException that wraps a ClientRuntimeException.
            final Future<Object> future = executor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    boolean sent = ClientConnection.this.ws.send(encoded);
                    if (sent) {
                        return encoded;
                    }
                    throw new ClientRuntimeException("Message cannot be sent.");
                }
            });
            // shutdown still lets the submitted task run, and the executor's thread ends after it
            // completes.
            executor.shutdown();
            return future;
        }

        // Same as the text branch, but encoding a ChatFileMessage.
        if (message instanceof ChatFileMessage) {
            final ChatMessageEncoder encoder = new ChatMessageEncoder((ChatFileMessage) message);
            final String encoded = encoder.encode();

            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final Future<Object> future = executor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    boolean sent = ClientConnection.this.ws.send(encoded);
                    if (sent) {
                        return encoded;
                    }
                    throw new ClientRuntimeException("Message cannot be sent.");
                }
            });
            executor.shutdown();
            return future;
        }

        throw new ClientRuntimeException("Unknown message type format.");
    }

    public boolean isConnected() {
        return this.state.get().equals(ConnectionState.CONNECTED);
    }

    public ConnectionMetadata getMetadata() {
        return metadata;
    }

    /**
     * Each factory method forwards to the message, topic or queue factory from the configuration;
     * as an inner class it reads the outer connection's fields.
     */
    private class SessionManagerImpl implements SessionManager {

        @Override
        public Queue createQueue(final Session session, final QueueOptions context) {
            return queueFactory.createQueue(session, context);
        }

        @Override
        public Queue createQueue(final Session session) {
            return queueFactory.createQueue(session);
        }

        @Override
        public Topic createTopic(String name) {
            return topicFactory.createTopic(name);
        }

        @Override
        public MapMessage createMapMessage() {
            return messageFactory.createMapMessage();
        }

        @Override
        public MapMessage createMapMessage(final Destination destination) {
            return messageFactory.createMapMessage(destination);
        }

        @Override
        public ObjectMessage createObjectMessage() {
            return messageFactory.createObjectMessage();
        }

        @Override
        public ObjectMessage createObjectMessage(final Destination destination) {
            return messageFactory.createObjectMessage(destination);
        }

        @Override
        public BytesMessage createBytesMessage() {
            return messageFactory.createBytesMessage();
        }

        @Override
        public BytesMessage createBytesMessage(final Destination destination) {
            return messageFactory.createBytesMessage(destination);
        }

        @Override
        public TextMessage createTextMessage() {
            return messageFactory.createTextMessage();
        }

        @Override
        public TextMessage createTextMessage(Destination destination) {
            return messageFactory.createTextMessage(destination);
        }

    }

    @Override
    public Session createSession() {
        // Each session gets its own manager instance, but they all share this connection's
        // factories.
        return new Client(this, new SessionManagerImpl());
    }

    @Override
    public SessionManager createSessionManager() {
        // Client.connect calls this to replace its manager when it binds to this connection.
        return new SessionManagerImpl();
    }

    @Override
    public String getId() {
        // The connection id is the configured user's username.
        return this.user.getUsername();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        // The failure listener is notified before logging; the log uses the throwable's message,
        // or the response text when there is no throwable.
        if (failureListener != null)  {
            FailureEvent event = new FailureEventImpl(throwable);
            failureListener.onError(event);
        }
        log.printf(LogLevel.ERROR, (throwable==null) ? response.toString() : throwable.getMessage());
    }

    @Override
    public void onClosed(WebSocket webSocket, int statusCode, String reason) {
        if (disconnectedListener != null) {
            DisconnectedEvent event = new DisconnectedEventImpl(reason, statusCode);
            disconnectedListener.onDisconnected(event);
        }
        // State becomes DISCONNECTED only after the listener has been told.
        checkpoint(LogLevel.INFO, ConnectionState.DISCONNECTED);
    }

    @Override
    public void onClosing(WebSocket webSocket, int statusCode, String reason) {
        if (disconnectingListener != null) {
            DisconnectingEvent event = new DisconnectingEventImpl();
            disconnectingListener.onDisconnecting(event);
        }
        // The DISCONNECTING state is recorded after the listener call, and onClosed later replaces
        // it with DISCONNECTED.
        checkpoint(LogLevel.INFO, ConnectionState.DISCONNECTING);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString byteString) {
        // Binary frames are decoded as UTF-8 and then handled exactly like text frames.
        final byte[] bytes = byteString.toByteArray();
        final String text = new String(bytes, charset);
        onMessage(webSocket, text);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // With no receive listener at all, frames are not even decoded.
        if (this.messageReceiveListener == null && this.fileReceiveListener == null) {
            return;
        }

        ChatMessage message = null;
        try {
            // Any decoding error is rethrown unchecked, wrapped in ClientRuntimeException.
            message = this.decoder.decode(text);
        } catch(Exception e) {
            throw new ClientRuntimeException(e);
        }

        // A null result means the decoder did not recognize the frame; it is logged and dropped.
        if (message == null) {
            log.info("Message: {} is not supported type, aborting.", text);
            return;
        }


        // The logged length is the character count for text (0 for null or empty text) or the
        // file's own length.
        final int length = findSize(message);
        log.info("Message received, length: {}.", length);


        final Maybe<String> contentType = message.getStringProperty(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY);
        final String contentTypeName = contentType.get();

        // The content type is matched against TEXT and BYTES ignoring case; a frame with any other
        // value is silently dropped.
        if (contentTypeName.equalsIgnoreCase(ChatMessageType.TEXT.name())) {
            final TextMessageEvent event = new TextMessageEventImpl((TextMessage)message);

            if (this.messageReceiveListener != null) {
                this.messageReceiveListener.onMessage(event);
            }
        } else if (contentTypeName.equalsIgnoreCase(ChatMessageType.BYTES.name())) {
            // BYTES frames are cast to ChatFileMessage before being wrapped in the event.
            final BytesMessageEvent event = new BytesMessageEventImpl((ChatFileMessage) message);

            if (this.fileReceiveListener != null) {
                this.fileReceiveListener.onMessage(event);
            }
        }
    }

    private int findSize(final ChatMessage m) {
        if (m instanceof ChatTextMessage) {
            ChatTextMessage message = (ChatTextMessage) m;
            if (message.getText() == null || message.getText().isEmpty()) {
                return 0;
            }
            return message.getText().length();
        }

        if (m instanceof ChatFileMessage) {
            ChatFileMessage message = (ChatFileMessage) m;
            return message.length();
        }
        // Any ChatMessage that is neither text nor file makes onMessage throw here.
        throw new ClientRuntimeException("Unknown message type, cannot calculate length.");
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // CONNECTED is recorded when the socket opens, before the STOMP CONNECT frame is sent or
        // answered.
        checkpoint(LogLevel.INFO, ConnectionState.CONNECTED);
        this.ws = webSocket;

        // Login using stomp protocol.
        final ChatTextMessage message = new ChatTextMessage(StompCommand.CONNECT);
        // The CONNECT frame carries the same version, heartbeat and credentials as the upgrade
        // request.
        message.setHeaderProperty(StompHeaders.ACCEPT_VERSION, stompAcceptVersion);
        message.setHeaderProperty(StompHeaders.HEART_BEAT, heartbeat);
        message.setHeaderProperty(StompHeaders.LOGIN, user.getCredential().username());
        message.setHeaderProperty(StompHeaders.PASSCODE, user.getCredential().password());
        final ChatMessageEncoder encoder = new ChatMessageEncoder(message);
        final String encoded = encoder.encode();
        webSocket.send(encoded);

        // Creating the closer here is what lets close succeed from now on.
        this.gfc = new GracefulClose(webSocket);

        // The listener is told last, once ws is set and CONNECT is sent, so it may dispatch.
        if (connectedListener != null) {
            // The connected event carries the HTTP response's status message as its text.
            final TextMessage msg = messageFactory.createTextMessage();
            msg.setText(response.message());

            ConnectedEvent event = new ConnectedEventImpl(msg);
            connectedListener.onConnected(event);
        }
    }

}
