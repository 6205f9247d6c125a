/*
 * Core contract shared by the text, bytes, map and object messages: getBody asks for the body as a
 * requested class, and properties are read and written by name.
 */
package tr.com.torvato.tms.message;

import java.io.Serializable;
import java.util.Enumeration;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.util.Maybe;

/**
 * A message: a body readable as some types, a destination and named properties.
 */
public interface Message extends Serializable {

    <T> T getBody(Class<T> type) throws TMSException;

    Destination getDestination();

    boolean containsProperty(String name);

    Object getObjectProperty(String name);

    void setObjectProperty(String name, Object value);

    /**
     * Returns a Maybe instead of null, so an absent property is tested with isPresent.
     */
    Maybe<String> getStringProperty(String name);

    void setStringProperty(String name, String value);

    Enumeration<String> propertyKeys();
}
