/*
 * Holds SQL statements that remove the app's seven tables, each built by appending a table name
 * from the column interfaces to a shared prefix, so renaming a table in its interface changes its
 * statement too. The IF EXISTS form lets a statement run against a database where that table was
 * never created without raising an error.
 */
package pl.torvavik.projects.android.datezone.schema;

import pl.torvavik.projects.android.datezone.tables.AppTable.AppColumns;
import pl.torvavik.projects.android.datezone.tables.AttachmentColumns;
import pl.torvavik.projects.android.datezone.tables.ConversationTable.ConversationColumns;
import pl.torvavik.projects.android.datezone.tables.MessageColumns;
import pl.torvavik.projects.android.datezone.tables.NotificationColumns;
import pl.torvavik.projects.android.datezone.tables.UserTable.UserColumns;
import pl.torvavik.projects.android.datezone.tables.VirtualCurrencyTable.VirtualCurrencyColumns;

public class TableDrops {

    public static final String dropTablePrefix = "DROP TABLE IF EXISTS ";

    /**
     * Resolves to DROP TABLE IF EXISTS APP.
     */
    public static final String dropAppTable = dropTablePrefix + AppColumns.tableName;

    public static final String dropUsersTable = dropTablePrefix + UserColumns.tableName;

    public static final String dropMessagesTable = dropTablePrefix + MessageColumns.tableName;

    public static final String dropAttachmentsTable = dropTablePrefix + AttachmentColumns.tableName;

    public static final String dropConversationsTable = dropTablePrefix + ConversationColumns.tableName;

    public static final String dropNotificationsTable = dropTablePrefix + NotificationColumns.tableName;

    public static final String dropVirtualCurrencyTable = dropTablePrefix + VirtualCurrencyColumns.tableName;

}
