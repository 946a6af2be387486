package tv.velvatra.lib.databaseTypes;

import java.util.Date;

import tv.velvatra.lib.chatKit.commons.models.IMessage;

/**
 * An event's chat message (the stored EventChatMessage) as the chat kit shows it. A message made
 * here is timestamped now.
 */
public class ChatMessage extends EventChatMessage implements IMessage {

    public ChatMessage() {
    }

    public ChatMessage(String id, ChatUser sender, String text) {
        setId(id);
        setSender(sender);
        setText(text);
        setTimestamp(System.currentTimeMillis());
    }

    @Override
    public ChatUser getUser() {
        return getSender();
    }

    @Override
    public Date getCreatedAt() {
        return new Date(getTimestamp());
    }
}
