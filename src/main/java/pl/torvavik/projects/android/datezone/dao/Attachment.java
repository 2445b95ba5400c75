package pl.torvavik.projects.android.datezone.dao;

/**
 * A message attachment as stored in ATTACHMENTS (the two parts of its address) or as read from a
 * conversation page (also with the link the page gives for it). The message id is set once the
 * message row exists.
 */
public class Attachment implements IAttachment {

    private long _messageId = -1;
    private final String _contentBeforeSmall;
    private final String _contentAfterSmall;
    private final String _url;

    public Attachment(String contentBeforeSmall, String contentAfterSmall) {
        this(contentBeforeSmall, contentAfterSmall, null);
    }

    public Attachment(String contentBeforeSmall, String contentAfterSmall, String url) {
        _contentBeforeSmall = contentBeforeSmall;
        _contentAfterSmall = contentAfterSmall;
        _url = url;
    }

    @Override
    public void setMessageId(long messageId) {
        _messageId = messageId;
    }

    @Override
    public long getMessageId() {
        return _messageId;
    }

    @Override
    public String getAttachmentContentBeforeSmall() {
        return _contentBeforeSmall;
    }

    @Override
    public String getAttachmentContentAfterSmall() {
        return _contentAfterSmall;
    }

    /**
     * @return the link the conversation page gives for the attachment, or null when read from the
     * database
     */
    public String getUrl() {
        return _url;
    }
}
