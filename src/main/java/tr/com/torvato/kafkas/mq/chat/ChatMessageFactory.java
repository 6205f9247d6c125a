/*
 * Supplies the chat classes for text and bytes messages and the library's own implementations for
 * object and map messages. Each method returns a new instance; the destination variants pass the
 * destination to the constructor. The text and bytes methods declare the concrete chat classes as
 * return types, so callers need no cast.
 */
package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.message.MessageFactory;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.message.impl.MapMessageImpl;
import tr.com.torvato.tms.message.impl.ObjectMessageImpl;
import tr.com.torvato.tms.session.Destination;

public class ChatMessageFactory implements MessageFactory {

    @Override
    public ChatTextMessage createTextMessage(Destination destination) {
        return new ChatTextMessage(destination);
    }

    @Override
    public ChatTextMessage createTextMessage() {
        return new ChatTextMessage();
    }

    @Override
    public ChatFileMessage createBytesMessage(Destination destination) {
        // The result already carries the BYTES content type from ChatFileMessage's constructor,
        // with size -1.
        return new ChatFileMessage(destination);
    }

    @Override
    public ChatFileMessage createBytesMessage() {
        return new ChatFileMessage();
    }

    @Override
    public ObjectMessage createObjectMessage(Destination destination) {
        return new ObjectMessageImpl(destination);
    }

    @Override
    public ObjectMessage createObjectMessage() {
        return new ObjectMessageImpl();
    }

    @Override
    public MapMessage createMapMessage(Destination destination) {
        return new MapMessageImpl(destination);
    }

    @Override
    public MapMessage createMapMessage() {
        return new MapMessageImpl();
    }
}
