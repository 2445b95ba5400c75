/*
 * Keeps what the inbox shows for one conversation and checks it against the last stored message.
 * The timestamps must match exactly before the texts are compared. Both texts are trimmed and cut
 * to the same length first.
 */
package pl.torvavik.projects.android.datezone.dao;

/**
 * One row of the inbox: the conversation id, the time and the text of its last message, for the
 * given local user.
 */
public class Conversation implements IConversation {

    private final long _userId;
    private final String _conversationId;
    private final long _timestamp;
    private final String _lastMessageText;

    public Conversation(long userId, String conversationId, long timestamp, String lastMessageText) {
        _userId = userId;
        _conversationId = conversationId;
        _timestamp = timestamp;
        _lastMessageText = lastMessageText;
    }

    @Override
    public String getConversationId() {
        return _conversationId;
    }

    @Override
    public boolean equalToMessage(IMessage storedMessage, int maxLength) {
        // A missing stored message or a different timestamp returns false at once, without
        // comparing the texts.
        if (storedMessage == null || storedMessage.getMessageTimestampForDb() != _timestamp) {
            return false;
        }
        return cut(_lastMessageText, maxLength).equals(cut(storedMessage.getText(), maxLength));
    }

    /**
     * Null text becomes an empty string. With maxLength 5, " Hello world " trims to "Hello world"
     * and is cut to "Hello". A maxLength of zero or below leaves the whole trimmed text.
     */
    private static String cut(String text, int maxLength) {
        String trimmed = text != null ? text.trim() : "";
        return maxLength > 0 && trimmed.length() > maxLength ? trimmed.substring(0, maxLength) : trimmed;
    }
}
