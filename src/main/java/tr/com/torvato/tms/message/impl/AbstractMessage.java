package tr.com.torvato.tms.message.impl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.util.Maybe;

/**
 * Keeps a message's properties in one map, in the order they were first set; the map is a field,
 * so it travels with the message when the message is mapped to JSON.
 */
public abstract class AbstractMessage implements Message {

    /**
     * LinkedHashMap keeps first-insertion order; setting an existing key again keeps its place.
     */
    private final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    @Override
    public boolean containsProperty(final String name) {
        return properties.containsKey(name);
    }

    @Override
    public Object getObjectProperty(final String name) {
        return properties.get(name);
    }

    @Override
    public void setObjectProperty(final String name, final Object value) {
        // Null values are stored, so containsProperty is then true while getStringProperty gives
        // an empty Maybe.
        properties.put(name, value);
    }

    /**
     * A value that is not a string is given in its string form.
     */
    @Override
    public Maybe<String> getStringProperty(final String name) {
        final Object value = properties.get(name);
        // Example: an Integer 42 gives a Maybe holding "42".
        return Maybe.ofNullable(value == null ? null : value.toString());
    }

    @Override
    public void setStringProperty(final String name, final String value) {
        properties.put(name, value);
    }

    @Override
    public Enumeration<String> propertyKeys() {
        // The enumeration runs over the live key set; setting a new property while enumerating can
        // throw ConcurrentModificationException.
        return Collections.enumeration(properties.keySet());
    }
}
