package pl.torvavik.base.android.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

/**
 * Abstract base for contentProviders<br>
 *
 */
public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Authority suffix
     */
    public static final String AUTHORITY_SUFFIX = ".dbProvider";

    /**
     * Provider authority, replaced via reflection by {@link #setProviderName(String)}
     */
    public static final String PROVIDER_NAME = AppContentProvider.class.getName() + AUTHORITY_SUFFIX;

    public static final int NOT_INSERTED_ROW_ID = -1;

    public static final int NO_ROW_COUNT = 0;

    public static final String ERR_1555 = "1555";
    public static final String ERR_2067 = "2067";

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private static final String FIELD_NAME_PROVIDER_NAME = "PROVIDER_NAME";


    /**
     * Rewrites PROVIDER_NAME through reflection by its field name. Renaming that field needs
     * FIELD_NAME_PROVIDER_NAME changed to match.
     */
    public static void setProviderName(String providerName){
        ReflectionsBase.setStatic(BaseContentProvider.class, FIELD_NAME_PROVIDER_NAME,providerName);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // URI Matcher instance
    private final static UriMatcher _uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Returns an UriMatcher instance
     *
     * @return UriMatcher instance
     */
    protected static UriMatcher getUriMatcher() {
        // One static matcher is shared by every subclass in the process, so URI patterns from all
        // of them land in the same table.
        return _uriMatcher;
    }

    /**
     * Set notification Uri for a given cursor
     *
     * @param cursor source result query
     * @param uri    notification url
     */
    public void cursorSetNotifyUri(Cursor cursor, Uri uri) {
        // A null cursor is ignored. Otherwise observers of this cursor are notified when changes
        // are reported for uri.
        if (cursor != null) {
            ContentResolver crs = getContext().getContentResolver();
            cursor.setNotificationUri(crs, uri);
        }
    }

    // delete rows whose key column equals the given value
    public int deleteRowFromTable(SQLiteDatabase db, String table, String key, String id) {
        int delItems = 0;
        // key is concatenated into the SQL while id is bound as an argument. key must therefore be
        // a column name, not outside input.
        String where = key + "=?";
        String[] value = {String.valueOf(id)};
        delItems = db.delete(table, where, value);
        return delItems;

    }

    /**
     * id names the key column inside cv; it is not a row value. Example: with cv {user_id=42, ...}
     * and id "user_id", a failed insert updates uri/42 where user_id=?, binding "42", and returns
     * 42.
     */
    protected long insertOrUpdateById(SQLiteDatabase db, Uri uri, String TableName,
                                      ContentValues cv, String id) throws SQLException {
        long returnId = 0;
        // Inserting Row, will update if exist
        try {
            returnId = db.insertOrThrow(TableName, null, cv);
        } catch (SQLiteConstraintException e) {
            String err = e.getMessage();
            // Any constraint failure falls through to the update attempt. The two codes only
            // decide which message is logged.
            if (err == null || !err.contains(ERR_1555) && !err.contains(ERR_2067)) {
                if (err != null) {
                    getLogger().error(e.getMessage());
                }
            } else {
                getLogger().info("Content provider will perform update as record exist...");
            }

            String universalParamToUpdate = cv.getAsString(id);
            Uri uri2 = uri.buildUpon().appendPath(String.valueOf(universalParamToUpdate)).build();
            int rowsUpdated = 0;
            if (universalParamToUpdate != null) {
                rowsUpdated = update(uri2, cv, id + "=?",
                        new String[]{universalParamToUpdate});
            }
            // With no key value in cv, or no row updated, the original constraint exception is
            // rethrown.
            if (rowsUpdated == 0) {
                throw e;
            }
            returnId = cv.getAsInteger(id);
        }
        return returnId;
    }

    /**
     * Apply given operations in a single transaction
     *
     * @param dbInstance   db instance to use
     * @param operations   operation list
     * @return list of ContentProviderResults
     */
    protected ContentProviderResult[] applyBatch(SQLiteDatabase dbInstance, ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // A failed operation rolls back the whole batch and no array is returned.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        int i = 0;
        dbInstance.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // Operation k is stored in results[k] and may refer back to the k results before it.
                results[i] = operation.apply(this, results, i);
                i++;
            }
            // Without this call endTransaction rolls back. An OperationApplicationException is
            // logged and rethrown, so callers never see results of undone operations.
            dbInstance.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            getLogger().error("batch failed: {} ", e.getLocalizedMessage());
            throw e;
        } finally {
            dbInstance.endTransaction();
        }
        return results;
    }

    /**
     * Bulk insert with conflict replace
     *
     * @param dbInstance db instance
     * @param table      table to insert
     * @param values     values to insert
     * @return no of inserted rows
     */
    protected int bulkInsertWithConflictReplace(SQLiteDatabase dbInstance, String table,
                                                ContentValues[] values) {
        // An empty array and any exception both return -1. After an exception the transaction is
        // rolled back, since it was never marked successful.
        int numInserted = 0;
        if (values.length == 0) {
            return -1;
        }
        try {
            dbInstance.beginTransaction();
            for (ContentValues cv : values) {
                // Null entries are skipped. A row counts only when its returned rowid is above 0;
                // CONFLICT_REPLACE overwrites conflicting rows instead of failing.
                if (cv != null && dbInstance.insertWithOnConflict(table, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    numInserted++;
                }
            }
            dbInstance.setTransactionSuccessful();
        } catch (Exception e) {
            if (getLogger().isDebugEnabled()) {
                getLogger().error(e.getMessage());
            }
            return -1;
        } finally {
            dbInstance.endTransaction();
        }
        return numInserted;
    }

}
