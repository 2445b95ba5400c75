/*
 * Names the ATTACHMENTS table and its four columns, shared by the schema, the drop statement and
 * the attachment query.
 */
package pl.torvavik.projects.android.datezone.tables;

public interface AttachmentColumns {
    String tableName = "ATTACHMENTS";
    String messageIdColumn = "message_id";
    String attachmentIdColumn = "attachment_id";
    String contentBeforeSmallColumn = "attachment_content_before_small";
    String contentAfterSmallColumn = "attachment_content_after_small";
}
