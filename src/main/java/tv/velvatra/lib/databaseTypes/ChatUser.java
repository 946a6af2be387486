/*
 * Holds a message sender's id, display name and avatar and hands them to the chat kit through
 * IUser. Any field left unset stays null, and the getters return it unchanged. The no-argument
 * constructor with setters lets a reader fill it field by field, and the three-argument
 * constructor sets all fields at once.
 */
package tv.velvatra.lib.databaseTypes;

import tv.velvatra.lib.chatKit.commons.models.IUser;

/**
 * The sender of a chat message, stored as the message's "sender" child.
 */
public class ChatUser implements IUser {
    private String id;
    private String name;
    private String avatar;

    public ChatUser() {
    }

    public ChatUser(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
