package pl.torvavik.projects.android.datezone.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.torvavik.projects.android.datezone.tables.storage.MessageQueries;

/**
 * Builds read cursors over message data. Each method takes its values from positional
 * selectionArgs and binds them, so the query text holds only "?" placeholders.
 */
public class QueryCursors {

    /**
     * get all conversation list cursor
     * @param db database
     * @param selectionArgs arguments
     * @return cursor
     */
    public Cursor getAllConversationListCursor(SQLiteDatabase db, String[] selectionArgs){
        // selectionArgs[0] must hold the user id. An empty array throws
        // ArrayIndexOutOfBoundsException.
        String user_id = selectionArgs[0];

        String query = new MessageQueries().getAllConversationListQuery("?");

        Cursor cursor = db.rawQuery(query, new String[]{user_id});

        return cursor;
    }

    /**
     * get all user received conversation list cursor
     * @param db database
     * @param selectionArgs arguments
     * @return cursor
     */
    public Cursor getReceivedConversationListCursor(SQLiteDatabase db, String[] selectionArgs){
        String user_id = selectionArgs[0];
        String user_login = selectionArgs[1];
        // Only the user id is bound. The login is written into the query text, where
        // MessageQueries doubles its quotes.
        String query = new MessageQueries().getReceivedConversationsByUserLoginQuery("?", user_login);

        Cursor cursor = db.rawQuery(query, new String[]{user_id});

        return cursor;
    }

    /**
     * get all messages by conversation id
     * @param db
     *            database
     * @param selection
     *            selection query
     * @param selectionArgs
     *            arguments
     * @param sortOrder
     *            sort order
     * @return cursor
     */
    public Cursor getAllMessagesCursorById(SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder){

        String user_id = selectionArgs[0];
        String message_id = selectionArgs[1];
        // With a null sortOrder the order is read from selectionArgs[2] when the array has a third
        // entry; without one the order stays null (ascending).
        String order = (sortOrder == null && selectionArgs.length > 2) ? selectionArgs[2] : sortOrder;

        // Anything but DESC, ignoring case and surrounding spaces, gives ASC, null included. For
        // example " desc " gives DESC and "newest" gives ASC.
        String direction = (order != null && "DESC".equalsIgnoreCase(order.trim())) ? "DESC" : "ASC";

        String query = new MessageQueries().getAllMessagesByIdQuery("?", "?", direction);

        Cursor cursor = db.rawQuery(query, new String[]{user_id, message_id});

        return cursor;
    }

    /**
     * selectionArgs[0] is the message id. The cursor holds both content columns of every
     * attachment row for it.
     */
    public Cursor getAttachmentCursorById(SQLiteDatabase db, String[] selectionArgs){
        String message_id = selectionArgs[0];

        String queryAttachment = new MessageQueries().getAttachmentByMessageIdQuery("?");

        Cursor cursor = db.rawQuery(queryAttachment, new String[]{message_id});

        return cursor;
    }
}
