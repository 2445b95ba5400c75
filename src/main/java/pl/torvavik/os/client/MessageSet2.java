package pl.torvavik.os.client;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * The messages of the user's conversations.
 */
public interface MessageSet2 {

    ArrayList<IMessage> getMessageListCopy();

    List<? extends IMessage> getMessageByIdFromCursor(Class<? extends IMessage> buildForClass, Context context,
                                                      Cursor cursor);

    /**
     * Stores the messages of the conversations.
     *
     * @return per conversation with new messages from others, the count of those messages
     */
    List<Map.Entry<Long, List<? extends IMessage>>> addMessageArrayOfConversations(
            Class<? extends IMessage> messageClass, SessionManager2 sessionManager,
            List<List<? extends IMessage>> messagesList);

    boolean isProcessingList();

    void setProcessing(boolean processing);
}
