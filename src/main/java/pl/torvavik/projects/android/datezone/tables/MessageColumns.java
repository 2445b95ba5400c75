/*
 * Names the MESSAGES table and its nine columns; the schema, the drop statement and MessageQueries
 * all build SQL from these constants, so a rename here carries into each.
 */
package pl.torvavik.projects.android.datezone.tables;

public interface MessageColumns {
    String tableName = "MESSAGES";
    String userIdColumn = "user_id";
    String messageIdColumn = "message_id";
    String conversationIdColumn = "message_conversationId";
    String fromColumn = "message_from";
    String textColumn = "message_text";
    String timestampColumn = "message_timestamp";
    String avatarPicIdColumn = "message_avatar_pic_id";
    String toColumn = "message_to";
    String avatarPicIdToColumn = "message_avatar_pic_id_to";
}
