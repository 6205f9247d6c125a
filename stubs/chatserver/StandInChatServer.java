package chatserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the chat server, which cannot be had here: a small STOMP-over-WebSocket broker on
 * okhttp's MockWebServer, listening on 127.0.0.1. CONNECT is answered with CONNECTED; SUBSCRIBE and
 * UNSUBSCRIBE keep each socket's subscriptions by id; a frame with a body sent to /kafkas/ROOM goes
 * out as a MESSAGE frame to every socket subscribed to /chat/room/ROOM.
 */
public class StandInChatServer {

    private static final String SEND_PREFIX = "/kafkas/";
    private static final String ROOM_PREFIX = "/chat/room/";

    private final MockWebServer server = new MockWebServer();
    private final Map<WebSocket, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Starts the stand-in on the port given, 9090 when none is.
     */
    public static void main(String[] args) throws IOException {
        final StandInChatServer stand = new StandInChatServer();
        stand.start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        System.out.println("Stand-in chat server listening at " + stand.url());
    }

    /**
     * Port 0 takes a free port.
     */
    public void start(final int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Socket());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/kafkas-chat/websocket";
    }

    /**
     * The next frame a client sent, as it came, or null after five seconds without one.
     */
    public String takeFrame() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private void handle(final WebSocket socket, final String text) {
        final int end = text.indexOf('\0');
        final String frame = end < 0 ? text : text.substring(0, end);
        final int headerEnd = frame.indexOf("\n\n");
        if (headerEnd < 0) {
            return;
        }
        final String[] lines = frame.substring(0, headerEnd).split("\n");
        final Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            final int colon = lines[i].indexOf(':');
            headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        final String body = frame.substring(headerEnd + 2);
        final Map<String, String> own = subscriptions.computeIfAbsent(socket, s -> new ConcurrentHashMap<>());
        final String destination = headers.getOrDefault("destination", "");

        if ("CONNECT".equals(lines[0])) {
            socket.send("CONNECTED\nversion:1.1\n\n\0");
        } else if ("SUBSCRIBE".equals(lines[0])) {
            own.put(headers.get("id"), destination);
        } else if ("UNSUBSCRIBE".equals(lines[0])) {
            own.remove(headers.get("id"));
        } else if (!body.isEmpty() && destination.startsWith(SEND_PREFIX)) {
            final String room = ROOM_PREFIX + destination.substring(SEND_PREFIX.length());
            for (Map.Entry<WebSocket, Map<String, String>> peer : subscriptions.entrySet()) {
                for (Map.Entry<String, String> subscription : peer.getValue().entrySet()) {
                    if (room.equals(subscription.getValue())) {
                        peer.getKey().send("MESSAGE\ndestination:" + room + "\nsubscription:" + subscription.getKey()
                                + "\nmessage-id:" + messageIds.incrementAndGet() + "\n\n" + body + "\0");
                    }
                }
            }
        }
    }

    private class Socket extends WebSocketListener {

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            received.add(text);
            handle(webSocket, text);
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            subscriptions.remove(webSocket);
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            subscriptions.remove(webSocket);
        }
    }
}
