/*
 * Wraps a database handle to read the conversation rows of the user held by the session manager.
 * Callers get an object through getInstance, which needs a non-null database, then call
 * getConversationListCursor and are responsible for closing the returned cursor.
 */
package pl.torvavik.projects.android.datezone.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class ConversationTable {

    public interface ConversationColumns {
        String tableName = "CONVERSATIONS";
        String userIdColumn = "user_id";
        String conversationIdColumn = "conversation_id";
        String lastMessageColumn = "conversation_last_message";
        String timestampColumn = "conversation_timestamp";
    }

    private static ConversationTable instance;

    private SQLiteDatabase database;

    /**
     * Fails fast with a NullPointerException on a null database, so getConversationListCursor can
     * use the field without checks.
     */
    private ConversationTable(SQLiteDatabase database) {
        if ( database != null ){
            RootLogger.get().getRootLogger().info("Setting db instance in UserTable class....");
            this.database = database;
        } else {
            RootLogger.get().getRootLogger().info("Database error. Database is not initialized.Initialize database");
            throw new NullPointerException("Database error. Database is not initialized. Initialize database.");
        }
    }

    public static ConversationTable getInstance(SQLiteDatabase db){
        // the instance is never stored, so every call without one creates a new wrapper
        if ( instance == null )
            return new ConversationTable(db);

        return instance;
    }

    public Cursor getConversationListCursor(){
        long id = SessionManager.getInstance().getCurrentUser().getBaseData().getId();

        // The id is a long, so it goes in as a numeric literal: for user 42 the query reads SELECT
        // * FROM CONVERSATIONS WHERE user_id=42, returning all columns in no set order.
        String query = "SELECT * FROM " + ConversationColumns.tableName + " WHERE " + ConversationColumns.userIdColumn +"=" + id;

        Cursor conversationListCursor = database.rawQuery(query, null);

        return conversationListCursor;
    }
}
