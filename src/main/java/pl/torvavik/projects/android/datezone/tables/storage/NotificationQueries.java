/*
 * Builds the query that reads a user's notification record; the id is spliced in unchanged, and
 * since user_id is unique in that table the result holds at most one row.
 */
package pl.torvavik.projects.android.datezone.tables.storage;

import pl.torvavik.projects.android.datezone.tables.NotificationColumns;

public class NotificationQueries {

    public static String getNotificationByUserId(String userId){
        String query =  "SELECT " +
                        NotificationColumns.userIdColumn + ", " +
                        NotificationColumns.dataColumn + ", " +
                        NotificationColumns.stateColumn +
                        " FROM " + NotificationColumns.tableName +
                        " WHERE " + NotificationColumns.userIdColumn + "=" + userId;
        return query;
    }
}
