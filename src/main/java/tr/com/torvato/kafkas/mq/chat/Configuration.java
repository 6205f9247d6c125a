/*
 * Holds the settings for a chat connection on top of the inherited ConnectionConfig: message,
 * topic and queue factories, receive listeners, the user, STOMP accept-version and heartbeat
 * strings, and the OkHttp interceptor and event listener hooks. Every setter returns this, so
 * settings can be chained. The inherited setters are overridden only to narrow their return type
 * to Configuration. buildOkHttp turns the stored OkHttp hooks and the connection metadata into a
 * new client on each call, so changes made after a call affect only later calls. The two extra
 * constructors start from the no-argument defaults and then copy in either a credential or another
 * config.
 */
package tr.com.torvato.kafkas.mq.chat;

import java.nio.charset.Charset;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import tr.com.torvato.tms.connection.ConnectionConfig;
import tr.com.torvato.tms.connection.ConnectionCredential;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.listener.BytesMessageListener;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.listener.MapMessageListener;
import tr.com.torvato.tms.listener.ObjectMessageListener;
import tr.com.torvato.tms.listener.TextMessageListener;
import tr.com.torvato.tms.message.MessageFactory;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.topic.TopicFactory;

public class Configuration extends ConnectionConfig
{
    private MessageFactory messageFactory;
    private TopicFactory topicFactory;
    private QueueFactory queueFactory;
    /**
     * Kept apart from the inherited text message listener; nothing in this class copies one into
     * the other.
     */
    private MessageReceiveListener messageReceiveListener;
    /**
     * Kept apart from the inherited bytes message listener; nothing in this class copies one into
     * the other.
     */
    private FileReceiveListener fileReceiveListener;
    /**
     * Null means buildOkHttp adds no interceptors; otherwise they are added in list order.
     */
    private List<Interceptor> interceptors;
    private EventListener.Factory eventListenerFactory;
    /**
     * When both this and eventListenerFactory are set, buildOkHttp applies the factory last, so
     * the factory is the one OkHttp keeps.
     */
    private EventListener eventListener;
    private User user;
    private String stompAcceptVersion;
    private String heartbeat;

    /**
     * Defaults are the chat implementations of the three factories, accepted versions "1.1,1.0"
     * and heartbeat "10000,10000"; the user, the listeners and the OkHttp hooks stay null.
     */
    public Configuration()
    {
        messageFactory = new ChatMessageFactory();
        topicFactory = new ChatTopicFactory();
        queueFactory = new ChatQueueFactory();
        stompAcceptVersion = "1.1,1.0";
        heartbeat = "10000,10000";
    }

    public Configuration(ConnectionCredential credential)
    {
        this();
        // Only the username and password come from the credential; role, full name and email are
        // null in the resulting User.
        this.setUser(new User(null, null, credential.username(), null, credential.password()));
    }

    /**
     * Copies the inherited listeners, charset and metadata from cfg by reference; the
     * chat-specific fields keep the defaults set by this(), so the user, interceptors and both
     * receive listeners stay null.
     */
    public Configuration(ConnectionConfig cfg)
    {
        this();
        this.setBytesMessageListener(cfg.getBytesMessageListener());
        this.setCharset(cfg.getCharset());
        this.setConnectedListener(cfg.getConnectedListener());
        this.setConnectingListener(cfg.getConnectingListener());
        this.setDisconnectedListener(cfg.getDisconnectedListener());
        this.setDisconnectingListener(cfg.getDisconnectingListener());
        this.setFailureListener(cfg.getFailureListener());
        this.setMetadata(cfg.getMetadata());
        this.setMapMessageListener(cfg.getMapMessageListener());
        this.setObjectMessageListener(cfg.getObjectMessageListener());
        this.setTextMessageListener(cfg.getTextMessageListener());
    }

    /**
     * Builds a fresh client from a new builder on every call; any hook or metadata value left null
     * keeps OkHttp's own default.
     */
    public OkHttpClient buildOkHttp()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (this.interceptors != null)
        {
            for(Interceptor interceptor : interceptors)
            {
                // Interceptors are added in list order, which is the order OkHttp calls
                // application interceptors.
                builder.addInterceptor(interceptor);
            }
        }
        if (this.eventListener != null)
        {
            builder.eventListener(this.eventListener);
        }
        if (this.eventListenerFactory != null)
        {
            // OkHttp's builder holds a single listener factory, so when eventListener was also
            // set, this call replaces the factory derived from it.
            builder.eventListenerFactory(this.eventListenerFactory);
        }
        if (this.getMetadata() != null)
        {
            // Applied whenever metadata exists, even if it has no timeouts; the read timeout, ping
            // interval and proxy below are each optional.
            builder.retryOnConnectionFailure(this.getMetadata().retryOnConnectionFailure());
            if (this.getMetadata().readTimeout() != null)
            {
                // The pair's key is the amount and its value the TimeUnit.
                builder.readTimeout(this.getMetadata().readTimeout().getKey(), this.getMetadata().readTimeout().getValue());
            }
            if (this.getMetadata().pingInterval() != null)
            {
                // Uses the same amount and TimeUnit pair form as the read timeout.
                builder.pingInterval(this.getMetadata().pingInterval().getKey(), this.getMetadata().pingInterval().getValue());
            }
            if (this.getMetadata().proxy() != null)
            {
                builder.proxy(this.getMetadata().proxy());
            }
        }
        return builder.build();
    }

    public FileReceiveListener getFileReceiveListener()
    {
        return fileReceiveListener;
    }

    public MessageReceiveListener getMessageReceiveListener()
    {
        return messageReceiveListener;
    }

    public MessageFactory getMessageFactory()
    {
        return messageFactory;
    }

    public TopicFactory getTopicFactory()
    {
        return topicFactory;
    }

    public QueueFactory getQueueFactory()
    {
        return queueFactory;
    }

    public String getHeartbeat()
    {
        return heartbeat;
    }

    public String getStompAcceptVersion()
    {
        return stompAcceptVersion;
    }

    public User getUser()
    {
        return user;
    }

    public EventListener getEventListener()
    {
        return eventListener;
    }

    public EventListener.Factory getEventListenerFactory()
    {
        return eventListenerFactory;
    }

    public List<Interceptor> getInterceptors()
    {
        return interceptors;
    }

    /**
     * The overridden getters return the inherited value unchanged.
     */
    @Override
    public Charset getCharset()
    {
        return super.getCharset();
    }

    @Override
    public ConnectionMetadata getMetadata()
    {
        return super.getMetadata();
    }

    @Override
    public FailureListener getFailureListener()
    {
        return super.getFailureListener();
    }

    @Override
    public MapMessageListener getMapMessageListener()
    {
        return super.getMapMessageListener();
    }

    @Override
    public ObjectMessageListener getObjectMessageListener()
    {
        return super.getObjectMessageListener();
    }

    @Override
    public BytesMessageListener getBytesMessageListener()
    {
        return super.getBytesMessageListener();
    }

    @Override
    public TextMessageListener getTextMessageListener()
    {
        return super.getTextMessageListener();
    }

    @Override
    public DisconnectingListener getDisconnectingListener()
    {
        return super.getDisconnectingListener();
    }

    @Override
    public DisconnectedListener getDisconnectedListener()
    {
        return super.getDisconnectedListener();
    }

    @Override
    public ConnectingListener getConnectingListener()
    {
        return super.getConnectingListener();
    }

    @Override
    public ConnectedListener getConnectedListener()
    {
        return super.getConnectedListener();
    }

    public Configuration setMessageReceiveListener(MessageReceiveListener messageReceiveListener)
    {
        this.messageReceiveListener = messageReceiveListener;
        return this;
    }

    public Configuration setFileReceiveListener(FileReceiveListener fileReceiveListener)
    {
        this.fileReceiveListener = fileReceiveListener;
        return this;
    }

    public Configuration setMessageFactory(MessageFactory messageFactory)
    {
        this.messageFactory = messageFactory;
        return this;
    }

    public Configuration setTopicFactory(TopicFactory topicFactory)
    {
        this.topicFactory = topicFactory;
        return this;
    }

    public Configuration setQueueFactory(QueueFactory queueFactory)
    {
        this.queueFactory = queueFactory;
        return this;
    }

    /**
     * Stored as given; nothing in this class checks the format of the version list.
     */
    public Configuration setStompAcceptVersion(String stompAcceptVersion)
    {
        this.stompAcceptVersion = stompAcceptVersion;
        return this;
    }

    /**
     * Stored as given; nothing in this class checks that the value is a comma-separated pair.
     */
    public Configuration setHeartbeat(String heartbeat)
    {
        this.heartbeat = heartbeat;
        return this;
    }

    public Configuration setUser(User user)
    {
        this.user = user;
        return this;
    }

    public Configuration setEventListener(EventListener eventListener)
    {
        this.eventListener = eventListener;
        return this;
    }

    public Configuration setEventListenerFactory(EventListener.Factory eventListenerFactory)
    {
        this.eventListenerFactory = eventListenerFactory;
        return this;
    }

    public Configuration setInterceptors(List<Interceptor> interceptors)
    {
        // Stored by reference, so later edits to the same list show up in the next buildOkHttp
        // call.
        this.interceptors = interceptors;
        return this;
    }

    /**
     * This and the overrides below delegate storage to ConnectionConfig and return this as a
     * Configuration, so calls can be chained without a cast.
     */
    @Override
    public Configuration setCharset(Charset charset)
    {
        super.setCharset(charset);
        return this;
    }

    @Override
    public Configuration setMetadata(ConnectionMetadata metadata)
    {
        super.setMetadata(metadata);
        return this;
    }

    @Override
    public Configuration setFailureListener(FailureListener failureListener)
    {
        super.setFailureListener(failureListener);
        return this;
    }

    @Override
    public Configuration setMapMessageListener(MapMessageListener mapMessageListener)
    {
        super.setMapMessageListener(mapMessageListener);
        return this;
    }

    @Override
    public Configuration setObjectMessageListener(ObjectMessageListener objectMessageListener)
    {
        super.setObjectMessageListener(objectMessageListener);
        return this;
    }

    @Override
    public Configuration setBytesMessageListener(BytesMessageListener bytesMessageListener)
    {
        super.setBytesMessageListener(bytesMessageListener);
        return this;
    }

    @Override
    public Configuration setTextMessageListener(TextMessageListener textMessageListener)
    {
        super.setTextMessageListener(textMessageListener);
        return this;
    }

    @Override
    public Configuration setDisconnectingListener(DisconnectingListener disconnectingListener)
    {
        super.setDisconnectingListener(disconnectingListener);
        return this;
    }

    @Override
    public Configuration setDisconnectedListener(DisconnectedListener listener)
    {
        super.setDisconnectedListener(listener);
        return this;
    }

    @Override
    public Configuration setConnectingListener(ConnectingListener connectingListener)
    {
        super.setConnectingListener(connectingListener);
        return this;
    }

    @Override
    public Configuration setConnectedListener(ConnectedListener listener)
    {
        super.setConnectedListener(listener);
        return this;
    }
}
