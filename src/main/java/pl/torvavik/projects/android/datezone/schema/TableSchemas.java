/*
 * Holds the CREATE TABLE statements for the same seven tables that TableDrops removes, assembled
 * from the same column-name constants so schema and queries stay in step. The strings carry no IF
 * NOT EXISTS clause, so running one against a database that already has the table fails. SQLite
 * maps declared types by its affinity rules: VARCHAR gets text affinity, while LONG, BOOLEAN and
 * DATETIME get numeric affinity.
 */
package pl.torvavik.projects.android.datezone.schema;

import pl.torvavik.projects.android.datezone.tables.AppTable.AppColumns;
import pl.torvavik.projects.android.datezone.tables.AttachmentColumns;
import pl.torvavik.projects.android.datezone.tables.ConversationTable.ConversationColumns;
import pl.torvavik.projects.android.datezone.tables.MessageColumns;
import pl.torvavik.projects.android.datezone.tables.NotificationColumns;
import pl.torvavik.projects.android.datezone.tables.UserTable.UserColumns;
import pl.torvavik.projects.android.datezone.tables.VirtualCurrencyTable.VirtualCurrencyColumns;

public class TableSchemas {

    /**
     * field_id as INTEGER PRIMARY KEY aliases the rowid, so an insert without it gets the next id;
     * field_name is not declared unique, so a lookup by name in AppStorage takes whichever
     * matching row comes first.
     */
    public static final String appTableSql = "CREATE TABLE " + AppColumns.tableName + "(" +
            AppColumns.fieldIdColumn + " INTEGER PRIMARY KEY," +
            AppColumns.fieldNameColumn + " VARCHAR NOT NULL," +
            AppColumns.fieldValueColumn + " VARCHAR NULL" +
            ");";


    /**
     * AUTOINCREMENT keeps user_id values from being reused after deletes, and the unique login
     * makes a second insert with the same login fail the constraint. Both date columns fall back
     * to a fixed text literal when an insert omits them.
     */
    public static final String usersTableSql = "CREATE TABLE " + UserColumns.tableName + "(" +
            UserColumns.userIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            UserColumns.loginColumn + " VARCHAR NOT NULL," +
            UserColumns.passwordColumn + " VARCHAR NOT NULL," +
            UserColumns.autoLoginColumn + " BOOLEAN NOT NULL," +
            UserColumns.faEnabledColumn + " BOOLEAN NOT NULL," +
            UserColumns.emailColumn + " VARCHAR," +
            UserColumns.lastLoginDateColumn + " DATETIME DEFAULT '00.00.2000 00:00'," +
            UserColumns.lastLockoutDateColumn + " DATETIME DEFAULT '00.00.2000 00:00'," +
            UserColumns.genderColumn + " INTEGER," +
            UserColumns.showIntroColumn + " BOOLEAN NOT NULL," +
            UserColumns.showAvatarColumn + " INTEGER NOT NULL," +
            UserColumns.syncMailMaxPageColumn + " INTEGER NOT NULL," +
            UserColumns.cookieStringColumn + " VARCHAR," +
            "unique(" + UserColumns.loginColumn + ")" +
            ");";

    /**
     * A message is a duplicate when user, conversation, sender, recipient, text and timestamp all
     * match, and such an insert violates the unique constraint instead of adding a row. SQLite
     * treats NULLs as distinct here, so rows with a null message_text never collide.
     */
    public static final String messagesTableSql = "CREATE TABLE " + MessageColumns.tableName + "(" +
            MessageColumns.messageIdColumn + " INTEGER PRIMARY KEY," +
            MessageColumns.userIdColumn + " INTEGER NOT NULL," +
            MessageColumns.conversationIdColumn + " VARCHAR NOT NULL," +
            MessageColumns.fromColumn + " VARCHAR NOT NULL," +
            MessageColumns.toColumn + " VARCHAR NOT NULL," +
            MessageColumns.textColumn + " VARCHAR NULL," +
            MessageColumns.timestampColumn + " LONG NOT NULL," +
            MessageColumns.avatarPicIdColumn + " VARCHAR NOT NULL," +
            MessageColumns.avatarPicIdToColumn + " VARCHAR NOT NULL," +
            "unique(" +
            MessageColumns.userIdColumn + "," +
            MessageColumns.conversationIdColumn + "," +
            MessageColumns.fromColumn + "," +
            MessageColumns.toColumn + "," +
            MessageColumns.textColumn + "," +
            MessageColumns.timestampColumn +
            ")" +
            ");";

    /**
     * message_id holds a MESSAGES id by value only; no foreign key is declared, so SQLite does not
     * check it.
     */
    public static final String attachmentsTableSql = "CREATE TABLE " + AttachmentColumns.tableName + "(" +
            AttachmentColumns.attachmentIdColumn + " INTEGER PRIMARY KEY," +
            AttachmentColumns.messageIdColumn + " LONG NOT NULL," +
            AttachmentColumns.contentBeforeSmallColumn + " VARCHAR NOT NULL," +
            AttachmentColumns.contentAfterSmallColumn + " VARCHAR NOT NULL" +
            ");";

    /**
     * No key or unique constraint is declared, so rows are told apart only by SQLite's implicit
     * rowid, and the timestamp has text affinity.
     */
    public static final String conversationsTableSql = "CREATE TABLE " + ConversationColumns.tableName + "(" +
            ConversationColumns.userIdColumn + " INTEGER NOT NULL," +
            ConversationColumns.timestampColumn + " VARCHAR NOT NULL," +
            ConversationColumns.conversationIdColumn + " VARCHAR NOT NULL," +
            ConversationColumns.lastMessageColumn + " VARCHAR NOT NULL" +
            ");";

    /**
     * The unique user_id allows one notification record per user, with its payload in a BLOB.
     */
    public static final String notificationsTableSql = "CREATE TABLE " + NotificationColumns.tableName + "(" +
            NotificationColumns.userIdColumn + " INTEGER NOT NULL," +
            NotificationColumns.dataColumn + " BLOB," +
            NotificationColumns.stateColumn + " INTEGER NOT NULL," +
            "unique(" +
            NotificationColumns.userIdColumn +
            ")" +
            ");";


    /**
     * Also one row per user through the unique user_id; level and both ads flags start at 0 when
     * an insert omits them.
     */
    public static final String virtualCurrencyTableSql = "CREATE TABLE " + VirtualCurrencyColumns.tableName + "(" +
            VirtualCurrencyColumns.userIdColumn + " INTEGER NOT NULL," +
            VirtualCurrencyColumns.loginColumn + " VARCHAR NULL," +
            VirtualCurrencyColumns.passwordColumn + " VARCHAR NULL," +
            VirtualCurrencyColumns.emailColumn + " VARCHAR NULL," +
            VirtualCurrencyColumns.domainColumn + " VARCHAR NULL," +
            VirtualCurrencyColumns.domainVersionColumn + " VARCHAR NULL," +
            VirtualCurrencyColumns.levelColumn + " INTEGER DEFAULT 0," +
            VirtualCurrencyColumns.adsDisablingColumn + " INTEGER DEFAULT 0," +
            VirtualCurrencyColumns.adsForceWithValidPacketColumn + " INTEGER DEFAULT 0," +
            "unique(" +
            VirtualCurrencyColumns.userIdColumn +
            ")" +
            ");";

}
