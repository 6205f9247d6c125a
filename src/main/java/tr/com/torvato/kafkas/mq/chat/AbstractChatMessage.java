/*
 * Exposes a message's stored properties as STOMP headers, keeping only those whose names are on a
 * fixed list. headers builds that list afresh on every call. getHeaders walks the property keys,
 * keeps those that match a listed name ignoring case, and unwraps Maybe values. setHeaderProperty
 * lets callers store a header under a Netty header constant by turning it into a String property
 * key.
 */
package tr.com.torvato.kafkas.mq.chat;

import io.netty.handler.codec.stomp.StompHeaders;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import tr.com.torvato.tms.message.impl.AbstractMessage;
import tr.com.torvato.tms.util.Maybe;

public abstract class AbstractChatMessage extends AbstractMessage implements ChatMessage, Serializable {
    /**
     * Names of the STOMP headers that are exposed through {@link #getHeaders()}.
     *
     * @return header names in insertion order
     */
    public static LinkedHashSet<String> headers() {
        // A new set is built on each call, so a caller may change the returned set without
        // affecting later calls.
        final LinkedHashSet<String> headers = new LinkedHashSet<>();
        headers.add(StompHeaders.ACCEPT_VERSION.toString());
        headers.add(StompHeaders.ACK.toString());
        headers.add(StompHeaders.CONTENT_LENGTH.toString());
        headers.add(StompHeaders.CONTENT_TYPE.toString());
        headers.add(StompHeaders.DESTINATION.toString());
        headers.add(StompHeaders.HEART_BEAT.toString());
        headers.add(StompHeaders.HOST.toString());
        headers.add(StompHeaders.ID.toString());
        headers.add(StompHeaders.LOGIN.toString());
        headers.add(StompHeaders.MESSAGE.toString());
        headers.add(StompHeaders.MESSAGE_ID.toString());
        headers.add(StompHeaders.PASSCODE.toString());
        headers.add(StompHeaders.RECEIPT.toString());
        headers.add(StompHeaders.RECEIPT_ID.toString());
        headers.add(StompHeaders.SERVER.toString());
        headers.add(StompHeaders.SESSION.toString());
        headers.add(StompHeaders.SUBSCRIPTION.toString());
        headers.add(StompHeaders.TRANSACTION.toString());
        headers.add(StompHeaders.VERSION.toString());
        return headers;
    }

    @Override
    public LinkedHashMap<String, Object> getHeaders() {
        final LinkedHashMap<String, Object> result = new LinkedHashMap<>(15);
        final LinkedHashSet<String> hnames = headers();

        // Output order follows propertyKeys, not the order of the name list. Keys keep the case
        // they were stored with, so a property "Destination" matches "destination" and is emitted
        // as "Destination".
        final Enumeration<String> keys = propertyKeys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            Object value = null;
            for (String hname : hnames) {
                if (key.equalsIgnoreCase(hname)) {
                    value = getObjectProperty(key);
                    break;
                }
            }
            // value stays null both for a property whose name is not listed and for a listed
            // property stored as null, and neither gets a header. An empty Maybe is skipped as
            // well.
            if (value != null) {
                if (value instanceof Maybe) {
                    final Maybe element = (Maybe) value;
                    if (element.isPresent()) {
                        result.put(key, element.get());
                    }
                } else {
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    /**
     * The value is stored under ascii.toString(), so a null ascii throws NullPointerException
     * before anything is stored.
     */
    public void setHeaderProperty(CharSequence ascii, Object value) {
        setObjectProperty(ascii.toString(), value);
    }
}
