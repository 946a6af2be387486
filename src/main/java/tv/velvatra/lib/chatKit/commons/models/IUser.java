package tv.velvatra.lib.chatKit.commons.models;

/**
 * The author of a chat message.
 */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
