package pl.torvavik.projects.android.datezone.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Key/value settings table. Rows are identified by field_name, and field_value may be NULL.
 */
public class AppTable {

    public interface AppColumns {
        String tableName = "APP";
        String fieldIdColumn = "field_id";
        String fieldNameColumn = "field_name";
        String fieldValueColumn = "field_value";
    }

    public static Cursor getAppTableCursor(SQLiteDatabase db){
        String[] appTableColumns = {
                AppColumns.fieldIdColumn,
                AppColumns.fieldNameColumn,
                AppColumns.fieldValueColumn
        };

        // Returns every row, unfiltered and unsorted. The caller owns the cursor and must close
        // it.
        Cursor appTableCursor = db.query(
                AppColumns.tableName,   // The table to query
                appTableColumns,        // The columns to return
                null,           // The columns for the WHERE clause
                null,       // The values for the WHERE clause
                null,     // don't group the rows
                null,      // don't filter by row groups
                null               // don't sort
        );

        return appTableCursor;
    }
}
