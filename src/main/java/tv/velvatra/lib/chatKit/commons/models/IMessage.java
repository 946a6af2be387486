package tv.velvatra.lib.chatKit.commons.models;

import java.util.Date;

/**
 * A chat message as the message list shows it.
 */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
