package pl.torvavik.projects.android.datezone.messages;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.tables.MessageColumns;

/**
 * Loads the stored messages of one conversation of the current user into the session's
 * MessageSet, then posts message code {@link #MESSAGES_LOADED} to the conversation screen's
 * handler, which refreshes its list from the MessageSet.
 */
public class ConversationMessagesLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The code the conversation screen's handler refreshes its list on.
     */
    public static final int MESSAGES_LOADED = 1;

    private static final String SELECTION = MessageColumns.userIdColumn + "=? AND "
            + MessageColumns.conversationIdColumn + "=?";

    private static final String ORDER = MessageColumns.messageIdColumn + " ASC";

    private final Context _context;
    private final Handler _handler;
    private final String _conversationId;
    private final SessionManager2 _sessionManager;

    public ConversationMessagesLoader(Context context, Handler handler, String conversationId,
                                      SessionManager2 sessionManager) {
        _context = context;
        _handler = handler;
        _conversationId = conversationId;
        _sessionManager = sessionManager;
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        User2 currentUser = _sessionManager.getCurrentUser();
        String[] selectionArgs = new String[]{String.valueOf(currentUser.getBaseData().getId()),
                _conversationId};
        return new CursorLoader(_context, AppContentProvider.ALL_MESSAGES_URI, null, SELECTION,
                selectionArgs, ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data == null) {
            getLogger().warn("no messages cursor for conversation " + _conversationId);
            return;
        }
        _sessionManager.getMessageSet().getMessageByIdFromCursor(UserMessage.class, _context, data);
        _handler.sendEmptyMessage(MESSAGES_LOADED);
    }

    /**
     * The messages were copied into the MessageSet, so no cursor is held here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
