/*
 * Text message listener type that Configuration stores as its message receive listener.
 */
package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.event.TextMessageEvent;
import tr.com.torvato.tms.listener.TextMessageListener;

public interface MessageReceiveListener extends TextMessageListener
{
    void onMessage(TextMessageEvent event);
}
