/*
 * Checks how settings become objects. Ok3Provider's connection factory accepts a Configuration, a
 * plain ConnectionConfig or a Credential. User converts to and from a Properties map keyed by its
 * constants. Configuration.buildOkHttp copies interceptors, event listeners and metadata (retry
 * flag, read timeout, ping interval, proxy) into an OkHttpClient. Nothing here opens a network
 * connection.
 */
package tr.com.torvato.kafkas.mq.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

import tr.com.torvato.tms.connection.ConnectionConfig;
import tr.com.torvato.tms.connection.ConnectionFactory;
import tr.com.torvato.tms.connection.ConnectionMetadata;

/**
 * The provider, the user and the OkHttp client built from a configuration.
 */
public class SettingsTest {

    @Test
    public void providerCreatesConnectionsFromEachKindOfSettings() {
        final ConnectionFactory factory = new Ok3Provider().createConnectionFactory();
        final ConnectionMetadata metadata = new ConnectionMetadata();

        final Configuration configuration = new Configuration().setMetadata(metadata)
                .setUser(new User.Builder().setUname("chatuser").build());
        // The connection's id comes from the user's name.
        assertEquals("chatuser", factory.createConnection(configuration).getId());

        final ClientConnection copied = (ClientConnection) factory.createConnection(new ConnectionConfig().setMetadata(metadata));
        // A plain ConnectionConfig passes its metadata object through, not a copy.
        assertSame(metadata, copied.getMetadata());

        // A Credential gives a connection whose id is its first argument, the user name.
        assertEquals("cred", factory.createConnection(new Credential("cred", "pass", null)).getId());
        try {
            // The cast picks the ConnectionConfig overload; null there throws
            // ClientRuntimeException.
            factory.createConnection((ConnectionConfig) null);
            fail("null config");
        } catch (ClientRuntimeException expected) {
        }
    }

    @Test
    public void userGoesToAndFromProperties() {
        final Properties properties = new Properties();
        properties.setProperty(User.PROPERTIES_USERNAME_KEY, "u");
        properties.setProperty(User.PROPERTIES_PASSWORD_KEY, "p");
        properties.setProperty(User.PROPERTIES_FULLNAME_KEY, "Full Name");
        properties.setProperty(User.PROPERTIES_EMAIL_KEY, "u@example.org");
        properties.setProperty(User.PROPERTIES_ROLE_PRIORITY_KEY, "1");
        properties.setProperty(User.PROPERTIES_ROLE_NAME_KEY, "admin");
        final User user = new User(properties);
        assertEquals("Full Name", user.getFullname());
        assertEquals(1, user.getRole().getPriority());
        // All six keys survive the round trip, so toProperties writes exactly what was read.
        assertEquals(properties, user.toProperties());
        assertEquals("u", user.getCredential().username());
        assertEquals("p", user.getCredential().password());
        // Here auth() returns the password.
        assertEquals("p", user.getCredential().auth());

        final Properties roleNameOnly = new Properties();
        roleNameOnly.setProperty(User.PROPERTIES_ROLE_NAME_KEY, "guest");
        // With only the name "guest" given, the role's priority comes out as 3, so priority is
        // derived from the name when absent.
        assertEquals(3, new User(roleNameOnly).getRole().getPriority());
        // With no role keys at all, the user has no role.
        assertNull(new User(new Properties()).getRole());
    }

    @Test
    public void userPropertiesRules() {
        final User unranked = new User.Builder().setRole(new UserRole(-1, "guest")).setEmail("e").build();
        final Properties written = unranked.toProperties();
        // A priority of -1 is not written, so with email and role name the map holds two entries,
        // as checked after the changes below.
        assertFalse(written.containsKey(User.PROPERTIES_ROLE_PRIORITY_KEY));
        assertEquals("guest", written.getProperty(User.PROPERTIES_ROLE_NAME_KEY));
        // The returned Properties refuses set, remove and clear alike with
        // UnsupportedOperationException.
        for (Runnable change : Arrays.<Runnable>asList(
                () -> written.setProperty("k", "v"),
                () -> written.remove(User.PROPERTIES_EMAIL_KEY),
                written::clear)) {
            try {
                change.run();
                fail("properties changed");
            } catch (UnsupportedOperationException expected) {
            }
        }
        assertEquals(2, written.size());

        final Properties bad = new Properties();
        bad.setProperty(User.PROPERTIES_ROLE_PRIORITY_KEY, "high");
        try {
            // A non-numeric priority surfaces as NumberFormatException from the constructor.
            new User(bad);
            fail("non-numeric priority");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void buildOkHttpTakesInterceptorsListenersAndMetadata() {
        final Interceptor first = chain -> chain.proceed(chain.request());
        final Interceptor second = chain -> chain.proceed(chain.request());
        final List<Interceptor> interceptors = Arrays.asList(first, second);
        final EventListener listener = new EventListener() {
        };
        final Configuration configuration = new Configuration().setInterceptors(interceptors).setEventListener(listener);
        OkHttpClient client = configuration.buildOkHttp();
        // Interceptors are kept in the given order, since list equality is order-sensitive.
        assertEquals(interceptors, client.interceptors());
        final Request request = new Request.Builder().url("http://127.0.0.1/").build();
        // A single listener is returned as the same instance for any call.
        assertSame(listener, client.eventListenerFactory().create(client.newCall(request)));

        final EventListener fromFactory = new EventListener() {
        };
        // A factory set later replaces the single listener in the next build.
        configuration.setEventListenerFactory(call -> fromFactory);
        assertSame(fromFactory, configuration.buildOkHttp().eventListenerFactory().create(client.newCall(request)));

        final ConnectionMetadata metadata = new ConnectionMetadata();
        metadata.setRetryOnConnectionFailure(false);
        metadata.setReadTimeout(7, TimeUnit.SECONDS);
        metadata.setPingInterval(30, TimeUnit.MILLISECONDS);
        // createUnresolved avoids a DNS lookup, and the .invalid domain is reserved, so no real
        // host is named.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.invalid", 8080));
        metadata.setProxy(proxy);
        client = configuration.setMetadata(metadata).buildOkHttp();
        assertFalse(client.retryOnConnectionFailure());
        // Seven seconds becomes 7000 ms, while the 30 ms ping interval passes through unchanged.
        assertEquals(7000, client.readTimeoutMillis());
        assertEquals(30, client.pingIntervalMillis());
        assertSame(proxy, client.proxy());
    }
}
