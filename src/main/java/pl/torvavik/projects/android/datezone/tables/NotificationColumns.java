/*
 * Names the notifications table and its three columns, used by the schema and NotificationQueries.
 */
package pl.torvavik.projects.android.datezone.tables;

public interface NotificationColumns {
    String tableName = "NotificationsDataTable";
    String userIdColumn = "user_id";
    String dataColumn = "data";
    String stateColumn = "state";
}
