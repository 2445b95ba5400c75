/*
 * Declares the serializable contract for a chat message: sender and recipient logins and avatar
 * links, text, ids, conversation id, an attachment, and a timestamp kept both as a number and as a
 * string.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

public interface IMessage extends Serializable {
    void setToLogin(String messageTo);

    void setFromLogin(String messageFrom);

    String getToLogin();

    String getFromLogin();

    void setToAvatarLink(String messageAvatarPicIdTo);

    void setFromAvatarLink(String messageAvatarPicId);

    String getToAvatarLink();

    String getFromAvatarLink();

    void setText(String messageText);

    String getText();

    void setMessageId(long messageId);

    long getMessageId();

    void setUserId(long usersId);

    long getUserId();

    void setConversationId(String messageConversationId);

    String getMessageConversationId();

    void setAttachment(IAttachment attachment);

    IAttachment getAttachment();

    /**
     * Takes text, a status and an attachment in one call; status has no getter in this interface,
     * so implementers keep it themselves.
     */
    void append(String decodeMessageText, int status, IAttachment attachment);

    long getMessageTimestampForDb();

    void storeTimestampAsDateString(long timestamp);

    String getTimestampAsString();

    void storeDateForDb(String string);

    String getNotFromUserAvatarLink(String useName);

    boolean isFrom(String name);
}
