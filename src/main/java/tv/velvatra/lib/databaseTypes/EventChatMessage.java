/*
 * Holds one stored chat message, and ChatMessage builds on it for the chat kit. text starts as an
 * empty string, while every other reference field starts as null. The type is kept as the raw
 * stored string, and getMessageType converts it to a FirebaseUtil.ChatType on every call, so the
 * string and the enum cannot drift apart.
 */
package tv.velvatra.lib.databaseTypes;

import tv.velvatra.lib.util.FirebaseUtil;

/**
 * A message of an event's chat as stored under "eventMessages" in the Realtime Database. type is
 * the stored FirebaseUtil.ChatType value.
 */
public class EventChatMessage {
    private String id;
    /**
     * A message built or filled without a call to setText reads as an empty string rather than
     * null. setText(null) can still store null.
     */
    private String text = "";
    private ChatUser sender;
    private long timestamp;
    /**
     * This raw string is the only stored form of the type; nothing caches the enum.
     */
    private String type;
    private boolean isVideoChatMessage;
    private String videoChatUrl;

    public EventChatMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The result for a null or unknown string is whatever ChatType.getEnumByValue returns for it.
     */
    public FirebaseUtil.ChatType getMessageType() {
        return FirebaseUtil.ChatType.getEnumByValue(type);
    }

    /**
     * The getIs prefix keeps the property named isVideoChatMessage, as in Event.
     */
    public boolean getIsVideoChatMessage() {
        return isVideoChatMessage;
    }

    public void setIsVideoChatMessage(boolean isVideoChatMessage) {
        this.isVideoChatMessage = isVideoChatMessage;
    }

    public String getVideoChatUrl() {
        return videoChatUrl;
    }

    public void setVideoChatUrl(String videoChatUrl) {
        this.videoChatUrl = videoChatUrl;
    }
}
