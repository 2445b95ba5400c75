/*
 * Names the USERS table and its thirteen columns and reads the whole table into a cursor. The
 * projection lists the columns in a fixed order, so a caller can read a value either by name or by
 * its position in that array.
 */
package pl.torvavik.projects.android.datezone.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserTable {

    /**
     * Constants shared with TableSchemas and TableDrops, so renaming a column here changes the DDL
     * as well.
     */
    public interface UserColumns {
        String tableName = "USERS";
        String userIdColumn = "user_id";
        String loginColumn = "user_login";
        String passwordColumn = "user_password";
        String autoLoginColumn = "user_auto_login";
        String faEnabledColumn = "fa_enabled";
        String lastLoginDateColumn = "user_last_login_date";
        String emailColumn = "user_email";
        String lastLockoutDateColumn = "user_last_lockout_date";
        String genderColumn = "user_gender";
        String showIntroColumn = "user_show_intro";
        String showAvatarColumn = "user_show_avatar";
        String syncMailMaxPageColumn = "sync_mail_max_page";
        String cookieStringColumn = "user_cookie_string";
    }

    /**
     * Returns one row per stored user with all thirteen columns; the caller must close the cursor.
     */
    public static Cursor getUserCursor(SQLiteDatabase db){
        String[] usersColumns = {
                UserColumns.userIdColumn,
                UserColumns.loginColumn,
                UserColumns.passwordColumn,
                UserColumns.autoLoginColumn,
                UserColumns.faEnabledColumn,
                UserColumns.emailColumn,
                UserColumns.lastLoginDateColumn,
                UserColumns.lastLockoutDateColumn,
                UserColumns.genderColumn,
                UserColumns.showIntroColumn,
                UserColumns.showAvatarColumn,
                UserColumns.syncMailMaxPageColumn,
                UserColumns.cookieStringColumn
        };

        // With no selection, grouping or sort, SQLite returns every row in an unspecified order,
        // and an empty table yields an empty cursor.
        Cursor userCursor = db.query(
                UserColumns.tableName,   // The table to query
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
