/*
 * Contract for chat messages: STOMP headers as an ordered map, a command that is set from a
 * StompCommand and read back as text, and a payload object.
 */
package tr.com.torvato.kafkas.mq.chat;

import io.netty.handler.codec.stomp.StompCommand;

import java.io.Serializable;
import java.util.LinkedHashMap;

import tr.com.torvato.tms.message.Message;

public interface ChatMessage extends Message, Serializable {

    public LinkedHashMap<String, Object> getHeaders();

    public void setCommand(final StompCommand cmd);

    public String getCommand();

    public Object getPayload();
}
