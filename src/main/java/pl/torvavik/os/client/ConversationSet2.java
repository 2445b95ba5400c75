package pl.torvavik.os.client;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.common.parsers.IParser;
import pl.torvavik.projects.android.datezone.dao.ElementNotGeneratedException;
import pl.torvavik.projects.android.datezone.dao.IConversation;
import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * The user's conversations: those received, those still to download and the list read from the
 * content provider.
 */
public interface ConversationSet2 {

    /**
     * Builds the lists of received and to-download conversations from the parsed pages.
     */
    void setUnreadConversationList(Class<? extends IMessage> messageBaseClass,
                                   SessionManager2 sessionManager,
                                   IParser<? extends IHttpRawResponse> messagesParser,
                                   List<IHttpRawResponse> conversationList)
            throws ElementNotGeneratedException;

    List<IConversation> getConversationsListToDownload();

    ArrayList<IMessage> getReceivedConversationList();

    int getLastSetAllConversationCount();

    /**
     * @return true when the last run queued at least one conversation to download
     */
    boolean isGenerated();

    void setListAltered();

    void setValid(boolean valid);

    List<? extends IMessage> getNewListFromCursor(Class<? extends IMessage> messageClass, Cursor cursor,
                                                  SessionManager2 sessionManager);

    List<IMessage> getListForProjection(Class<? extends IMessage> buildForClass, Cursor projectionCursor,
                                        String[] projection);
}
