/*
 * Bytes message listener type that Configuration stores as its file receive listener.
 */
package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.event.BytesMessageEvent;
import tr.com.torvato.tms.listener.BytesMessageListener;

public interface FileReceiveListener extends BytesMessageListener
{
    void onMessage(BytesMessageEvent event);
}
