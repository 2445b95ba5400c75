package pl.torvavik.projects.android.datezone.dao;

/**
 * The message counts the user's profile page shows: unread messages first, then all
 * conversations. Counts missing from the page are 0.
 */
public class StoredMessage {

    private int _unreadMessageCount;
    private int _allConversationCount;

    /**
     * @param counts the counts as read from the profile page: [unread, all conversations]
     */
    public void setCount(int[] counts) {
        _unreadMessageCount = counts != null && counts.length > 0 ? counts[0] : 0;
        _allConversationCount = counts != null && counts.length > 1 ? counts[1] : 0;
    }

    public int getUnreadMessageCount() {
        return _unreadMessageCount;
    }

    public int getAllConversationCount() {
        return _allConversationCount;
    }
}
