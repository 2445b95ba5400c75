package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

/**
 * The picture attached to a message. Its address on the attachments server is split at "small_":
 * the part before (a directory) and the part after (the file name); the thumbnail is
 * before + "small_" + after and the full picture before + after.
 */
public interface IAttachment extends Serializable {

    void setMessageId(long messageId);

    long getMessageId();

    String getAttachmentContentBeforeSmall();

    String getAttachmentContentAfterSmall();
}
