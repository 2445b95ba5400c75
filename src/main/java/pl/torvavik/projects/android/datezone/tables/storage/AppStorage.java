/*
 * Treats the APP table as a name-to-value store. Every public method finds its row by field_name
 * through getCursor; reads close their cursor in a finally block, and writes first fetch the row's
 * field_id through getID to choose between insert and update. Overloads taking an int turn it into
 * decimal text and use that as the name.
 */
package pl.torvavik.projects.android.datezone.tables.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.torvavik.projects.android.datezone.tables.AppTable.AppColumns;

public class AppStorage {

    /**
     * The name is bound as a selection argument, so any text matches literally; the cursor can
     * hold several rows because field_name is not unique.
     */
    private Cursor getCursor(SQLiteDatabase database, String name){

        Cursor cursorApp = database.query(
                AppColumns.tableName,                        // The table to query
                new String[]{
                        AppColumns.fieldIdColumn,
                        AppColumns.fieldNameColumn,
                        AppColumns.fieldValueColumn
                },
                AppColumns.fieldNameColumn + "=?",      // The columns for the WHERE clause
                new String[]{name},         // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null,                       // don't sort
                null                        // no limit
        );

        return cursorApp;
    }

    /**
     * Yields the field_id of the first matching row, or -1 when none exists, which insertOrUpdate
     * reads as absent.
     */
    private int getID(SQLiteDatabase database, String name){

        int id = -1;

        Cursor cursorApp =  getCursor(database, name);
        try {
            if (cursorApp != null && cursorApp.moveToFirst()) {
                id = cursorApp.getInt(cursorApp.getColumnIndex(AppColumns.fieldIdColumn));
            }
        } finally {
            if ( cursorApp != null ) cursorApp.close();
        }

        return id;
    }


    /**
     * The int is a name key, not a field_id: 7 looks up the row whose field_name is the text 7.
     */
    public String getValueIfExist(SQLiteDatabase database, int id){
       return getValueIfExist(database, String.valueOf(id));
    }

    /**
     * Returns the first matching row's field_value, or null when no row matches or the stored
     * value is NULL.
     */
    public String getValueIfExist(SQLiteDatabase database, String name){
        String value = null;

        Cursor cursorApp = getCursor(database, name);
        try {
            if (cursorApp != null && cursorApp.moveToFirst()) {

                int index = cursorApp.getColumnIndex(AppColumns.fieldValueColumn);

                if ( cursorApp.getColumnCount() > index ) {
                    value = cursorApp.getString(index);
                }

            }
        }finally {
            if ( cursorApp != null ) cursorApp.close();
        }

        return value;
    }

    public long insertOnlyIfNotExist(SQLiteDatabase database, int id, String value){
        return insertOrUpdate(database, String.valueOf(id), value, true);
    }

    public long insertOnlyIfNotExist(SQLiteDatabase database, String name, String value){
        return insertOrUpdate(database, name, value, true);

    }

    /**
     * With no row found, inserts and returns the new rowid, or -1 if the insert fails; otherwise
     * updates by field_id and returns the changed-row count, 1 for a primary key, unless
     * onlyInsert is set, when nothing is written and 0 comes back.
     */
    public long insertOrUpdate(SQLiteDatabase database, String name, String value, boolean onlyInsert){
        long updateId = 0;
        ContentValues pair = new ContentValues();
        pair.put(AppColumns.fieldNameColumn, name);
        pair.put(AppColumns.fieldValueColumn, value);

        int id = getID(database, name);

        if ( id == -1){
            updateId = database.insert(AppColumns.tableName, null, pair);
        } else if( !onlyInsert ) {
            updateId = database.update(AppColumns.tableName,
                    pair,
                    AppColumns.fieldIdColumn + "=?",
                    new String[]{Integer.toString(id)});
        }

        return updateId;
    }
}
