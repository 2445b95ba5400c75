/*
 * Names the table of virtual-currency accounts, one per user by its unique user_id, and reads
 * every row into a cursor whose columns follow the order of the projection array.
 */
package pl.torvavik.projects.android.datezone.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VirtualCurrencyTable {

    /**
     * Nine columns; in TableSchemas level and the two ads flags default to 0.
     */
    public interface VirtualCurrencyColumns {
        String tableName = "VIRTUAL_CURRENCY_USER_ACCOUNTS";
        String userIdColumn = "user_id";
        String loginColumn = "user_login";
        String passwordColumn = "user_password";
        String emailColumn = "user_email";
        String domainColumn = "user_domain";
        String domainVersionColumn = "user_domain_version";
        String levelColumn = "user_level";
        String adsDisablingColumn = "user_ads_disabling";
        String adsForceWithValidPacketColumn = "user_ads_force_with_valid_packet";
    }

    public static Cursor getVirtualCurrencyUserAccountCursor(SQLiteDatabase db){
        // The order here fixes each value's cursor index: user_id at 0 through the ads force flag
        // at 8.
        String[] usersColumns = {

                VirtualCurrencyColumns.userIdColumn,
                VirtualCurrencyColumns.loginColumn,
                VirtualCurrencyColumns.passwordColumn,
                VirtualCurrencyColumns.emailColumn,
                VirtualCurrencyColumns.domainColumn,
                VirtualCurrencyColumns.domainVersionColumn,
                VirtualCurrencyColumns.levelColumn,
                VirtualCurrencyColumns.adsDisablingColumn,
                VirtualCurrencyColumns.adsForceWithValidPacketColumn
        };

        // No filter or sort, so all rows come back in whatever order SQLite picks; the caller must
        // close the cursor.
        Cursor userCursor = db.query(
                VirtualCurrencyColumns.tableName,   // The table to query
                usersColumns,        // The columns to return
                null,           // The columns for the WHERE clause
                null,       // The values for the WHERE clause
                null,     // don't group the rows
                null,      // don't filter by row groups
                null               // don't sort
        );

        return userCursor;
    }
}
