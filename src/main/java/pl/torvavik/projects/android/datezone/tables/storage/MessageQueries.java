/*
 * Builds SELECT statements over the message and attachment tables as plain strings. Each argument
 * is spliced into the text unchanged, so callers pass a literal or a ? placeholder and bind values
 * themselves, as QueryCursors does. Both conversation queries share one shape: a grouped list of
 * conversation ids joined to the single newest qualifying message of each.
 */
package pl.torvavik.projects.android.datezone.tables.storage;

import pl.torvavik.projects.android.datezone.tables.AttachmentColumns;
import pl.torvavik.projects.android.datezone.tables.MessageColumns;

public class MessageQueries {

    private String unusedQuery;

    public static final String messageFrom2Column = "message_from2";

    public static final String lastAvatarPictureIdFrom2Column = "message_last_avatar_picture_id_from2";

    /**
     * mc lists each distinct conversation id; for each, the correlated subquery over m1 picks that
     * user's message with the latest timestamp, ties going to the higher message_id, and the join
     * keeps that row. Conversations with no message for the user yield a NULL id and drop out.
     * Example: conversation A with messages 5 and 9, both at timestamp 100, yields message 9.
     * Results come newest first.
     */
    public String getAllConversationListQuery(String user_id){

        String MC = "mc", M = "m", MI = "m1";

            String group_query = " GROUP BY " + MessageColumns.conversationIdColumn;
            String select_query = " SELECT "+ MessageColumns.conversationIdColumn +" FROM " + MessageColumns.tableName + " AS "+ M + group_query;

            String sort_query = " ORDER BY "+ MI +"."+ MessageColumns.timestampColumn +" DESC  , "+ MI + "." + MessageColumns.messageIdColumn + " DESC  LIMIT 1";
            String where_query = MI +"."+ MessageColumns.userIdColumn +"=" + user_id + " AND " + MI + "." + MessageColumns.conversationIdColumn + " = " + MC + "." + MessageColumns.conversationIdColumn;
            String select2_query = " SELECT "+ MI + "." + MessageColumns.messageIdColumn +" FROM " + MessageColumns.tableName + " AS " + MI + " WHERE " + where_query + sort_query;
            String join = " JOIN " + MessageColumns.tableName + " AS " + M + " ON " + M + "." + MessageColumns.messageIdColumn + " = (" + select2_query + " )";

            String sort1_query = " ORDER BY "+ M + "." + MessageColumns.timestampColumn +" DESC ";
            String query = "SELECT "+ M + ".* FROM ( "+ select_query + " ) AS " + MC + join + sort1_query;

        return query;
    }


    /**
     * Same shape as the list above, but the subquery skips messages sent from the given login,
     * compared ignoring ASCII case, so each row is the latest message in that conversation not
     * sent by it; conversations where the login wrote every message drop out.
     */
    public String getReceivedConversationsByUserLoginQuery(String user_id, String user_login){

        String MC = "mc", M = "m", MI = "m1";

            // single quotes are doubled so the login stays inside the SQL string literal
            String escaped_login = user_login == null ? null : user_login.replace("'", "''");

            String group_query = " GROUP BY " + MessageColumns.conversationIdColumn;
            String select_query = " SELECT "+ MessageColumns.conversationIdColumn +" FROM " + MessageColumns.tableName + " AS "+ M + group_query;

            String sort_query = " ORDER BY "+ MI +"."+ MessageColumns.timestampColumn +" DESC  , "+ MI + "." + MessageColumns.messageIdColumn + " DESC  LIMIT 1";
            String where_query = MI +"."+ MessageColumns.fromColumn +"<>'" +escaped_login +"' COLLATE NOCASE AND "+ MI +"."+ MessageColumns.userIdColumn +"=" + user_id + " AND " + MI + "." + MessageColumns.conversationIdColumn + " = " + MC + "." + MessageColumns.conversationIdColumn;
            String select2_query = " SELECT "+ MI + "." + MessageColumns.messageIdColumn +" FROM " + MessageColumns.tableName + " AS " + MI + " WHERE " + where_query + sort_query;
            String join = " JOIN " + MessageColumns.tableName + " AS " + M + " ON " + M + "." + MessageColumns.messageIdColumn + " = (" + select2_query + " )";

            String sort1_query = " ORDER BY "+ M + "." + MessageColumns.timestampColumn +" DESC ";
            String query = "SELECT "+ M + ".* FROM ( "+ select_query + " ) AS " + MC + join + sort1_query;

        return query;
    }

    /**
     * Filters by user and conversation and orders by message_id, not timestamp; sortOrder is
     * appended after the column, so it must be ASC, DESC or empty, which QueryCursors ensures.
     */
    public String getAllMessagesByIdQuery(String user_id, String conversation_id, String sortOrder){

            String query =  "SELECT " +
                    MessageColumns.userIdColumn + ", " +
                    MessageColumns.messageIdColumn + ", " +
                    MessageColumns.conversationIdColumn + ", " +
                    MessageColumns.textColumn + ", " +
                    MessageColumns.timestampColumn + ", " +
                    MessageColumns.fromColumn + ", " +
                    MessageColumns.avatarPicIdColumn + ", " +
                    MessageColumns.toColumn + ", " +
                    MessageColumns.avatarPicIdToColumn +
                    " FROM " + MessageColumns.tableName +" WHERE "+
                    MessageColumns.userIdColumn +"="+ user_id +
                    " AND " +
                    MessageColumns.conversationIdColumn +"="+ conversation_id +
                    " ORDER BY "+ MessageColumns.messageIdColumn + " " + sortOrder;

            return query;
    }

    /**
     * Returns both content columns for every attachment row of the message, in no set order.
     */
    public String getAttachmentByMessageIdQuery(String messageId){

            String queryAttachment = "SELECT " +
                    AttachmentColumns.contentAfterSmallColumn + ", " +
                    AttachmentColumns.contentBeforeSmallColumn +
                    " FROM " + AttachmentColumns.tableName +
                    " WHERE " + AttachmentColumns.messageIdColumn + "=" + messageId;

            return queryAttachment;
    }
}
