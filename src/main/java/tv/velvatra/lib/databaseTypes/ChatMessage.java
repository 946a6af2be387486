package tv.velvatra.lib.databaseTypes;

import java.util.Date;

import tv.velvatra.lib.chatKit.commons.models.IMessage;

/**
 * A message of an event's chat, as stored under eventMessages: id, text, sender and the server's
 * timestamp. A message made here is timestamped now.
 */
public class ChatMessage implements IMessage {
    private String id;
    private String text;
    private ChatUser sender;
    private Long timestamp;

    public ChatMessage() {
    }

    public ChatMessage(String id, ChatUser sender, String text) {
        this.id = id;
        this.sender = sender;
        this.text = text;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChatUser getSender() {
        return sender;
    }

    public void setSender(ChatUser sender) {
        this.sender = sender;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public ChatUser getUser() {
        return sender;
    }

    @Override
    public Date getCreatedAt() {
        return timestamp == null ? null : new Date(timestamp);
    }
}
