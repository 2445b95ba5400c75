package pl.torvavik.projects.android.datezone.dao;

/**
 * A conversation as listed in the inbox: its id and what the inbox shows of its last message.
 */
public interface IConversation {

    String getConversationId();

    /**
     * Tells whether the stored last message of the conversation is the one the inbox shows now:
     * same time and same text, the texts compared over at most maxLength characters (the inbox
     * shows the text cut to that length).
     *
     * @param storedMessage the last stored message of the conversation
     * @param maxLength     the length the inbox cuts the text to
     * @return true when nothing new came in the conversation
     */
    boolean equalToMessage(IMessage storedMessage, int maxLength);
}
