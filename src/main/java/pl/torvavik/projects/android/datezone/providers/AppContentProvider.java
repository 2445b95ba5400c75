/*
 * Exposes the app's SQLite database to other components through content URIs. A static block
 * registers path patterns on the matcher returned by the inherited getUriMatcher. Each of query,
 * insert, update, delete and bulkInsert matches the incoming Uri to an integer code and switches
 * on it to pick a table, a QueryCursors helper or an inherited insert routine. onCreate stores the
 * database handle taken from AppDatabase, and every operation reads it through getDbInstance or
 * the field, so onCreate must run before any of them. Write operations call notifyChange on the
 * caller's Uri so that cursors passed through cursorSetNotifyUri in query can refresh.
 */
package pl.torvavik.projects.android.datezone.providers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;

import pl.torvavik.base.android.db.NotificationData;
import pl.torvavik.base.android.db.UserAccountCursor;
import pl.torvavik.base.android.providers.BaseContentProvider;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.datezone.database.AppDatabase;
import pl.torvavik.projects.android.datezone.queries.QueryCursors;
import pl.torvavik.projects.android.datezone.tables.UserTable;

public class AppContentProvider extends BaseContentProvider {

    /**
     * Text that determineMultipleIn searches for in ATTACHMENTS delete selections; it is public so
     * callers can build a selection as column name plus this constant, which keeps the leading
     * space the search depends on.
     */
    public static final String SELECTION_IN = " IN (?)";
    private static final int USER_TABLE_INSERT = 2;
    /**
     * Users
     */
    private static final int ALL_USERS = 1;
    /**
     * Match codes returned by UriMatcher.match and used as case labels by every switch below; a
     * Uri matching no registered pattern yields UriMatcher.NO_MATCH (-1), which none of the cases
     * handle.
     */
    private static final int SINGLE_USER = 2;
    /**
     * Conversations
     */
    private static final int ALL_CONVERSATIONS = 3;
    private static final int RECEIVED_CONVERSATIONS = 4;

    // used for the UriMatcher
    private static final int MESSAGES_ID = 5;
    /**
     * Codes 5 to 12 pair with the message, attachment, notification and virtual currency patterns
     * registered in the static block.
     */
    private static final int ALL_MESSAGES = 6;
    private static final int ALL_ATTACHMENT = 7;
    private static final int ATTACHMENT_ID = 8;
    private static final int NOTIFICATIONS_DATA_SINGLE_ID = 9;
    private static final int NOTIFICATIONS_DATA_ALL_ID = 10;
    private static final int VIRTUAL_CURENCY_SINGLE_ID = 11;
    private static final int VIRTUAL_CURENCY_ALL_ID = 12;

    /**
     * Path patterns handed to UriMatcher.addURI; getType also returns these same strings.
     */
    private static String ALL_USERS_PATH = "USERS";
    /**
     * In UriMatcher patterns "#" matches one numeric segment and "*" any single segment, so
     * USERS/42 matches here while USERS/abc matches nothing.
     */
    private static String SINGLE_USER_PATH = "USERS/#";
    private static final String USER_URL = "content://" + PROVIDER_NAME + "/" + ALL_USERS_PATH;
    private static String ALL_CONVERSATIONS_PATH = "CONVERSATIONS";
    private static final String CONVERSATIONS_URL = "content://" + PROVIDER_NAME +"/" + ALL_CONVERSATIONS_PATH;
    /**
     * The literal segment "r" sets CONVERSATIONS/r apart from the bare CONVERSATIONS path, because
     * UriMatcher compares the number of segments as well as their text.
     */
    private static String RECEIVED_CONVERSATIONS_PATH = "CONVERSATIONS/r";
    private static final String RECEIVED_CONVERSATIONS_URL = "content://" + PROVIDER_NAME +"/" + RECEIVED_CONVERSATIONS_PATH;

    private static String ALL_MESSAGES_PATH = "MESSAGES";
    private static final String ALL_MESSAGES_URL = "content://" + PROVIDER_NAME +"/" + ALL_MESSAGES_PATH;
    /**
     * Three segments: a numeric conversation id followed by a fetch type of any text; query reads
     * them at indexes 1 and 2.
     */
    private static String MESSAGES_ID_PATH = "MESSAGES/#/*";
    private static final String MESSAGES_ID_URL = "content://" + PROVIDER_NAME +"/" + MESSAGES_ID_PATH;

    private static String ATTACHMENT_ID_PATH = "ATTACHMENTS/#";
    private static final String ATTACHMENT_ID_URL = "content://" + PROVIDER_NAME +"/" + ATTACHMENT_ID_PATH;
    private static String ATTACHMENT_PATH = "ATTACHMENTS";
    private static final String ATTACHMENT_URL = "content://" + PROVIDER_NAME +"/" + ATTACHMENT_PATH;

    /**
     * Public Uris that callers pass to a ContentResolver; each parses one of the strings above.
     */
    public static final Uri USERS_CONTENT_URI = Uri.parse(USER_URL);
    public static final Uri CONVERSATIONS_CONTENT_URI = Uri.parse(CONVERSATIONS_URL);
    public static final Uri RECEIVED_CONVERSATIONS_CONTENT_URI = Uri.parse(RECEIVED_CONVERSATIONS_URL);
    public static final Uri MESSAGES_ID_URI = Uri.parse(MESSAGES_ID_URL);
    public static final Uri ALL_MESSAGES_URI = Uri.parse(ALL_MESSAGES_URL);
    public static final Uri ATTACHMENT_URI = Uri.parse(ATTACHMENT_URL);
    public static final Uri ATTACHMENT_ID_URI = Uri.parse(ATTACHMENT_ID_URL);
    private static final String NOTIFICATION_DATA_ALL_PATH = "NotificationsDataTable";
    private static final String NOTIFICATION_DATA_SINGLE_PATH = "NotificationsDataTable/#";
    private static final String NOTIFICATION_DATA_ALL_URL = "content://" + PROVIDER_NAME +"/" + NOTIFICATION_DATA_ALL_PATH;
    private static final String NOTIFICATION_DATA_SINGLE_URL = "content://" + PROVIDER_NAME +"/" + NOTIFICATION_DATA_SINGLE_PATH;
    public static final Uri NOTIFICATION_DATA_ALL_ID_URI = Uri.parse(NOTIFICATION_DATA_ALL_URL);
    public static final Uri NOTIFICATION_DATA_SINGLE_ID_URI = Uri.parse(NOTIFICATION_DATA_SINGLE_URL);

    /**
     * Virtual currency paths use the same table name as the insert and update calls below.
     */
    private static final String VIRTUAL_CURENCY_ALL_PATH = "VIRTUAL_CURRENCY_USER_ACCOUNTS";
    private static final String VIRTUAL_CURENCY_SINGLE_PATH = "VIRTUAL_CURRENCY_USER_ACCOUNTS/#";
    private static final String VIRTUAL_CURENCY_ALL_URL = "content://" + PROVIDER_NAME +"/" + VIRTUAL_CURENCY_ALL_PATH;
    private static final String VIRTUAL_CURENCY_SINGLE_URL = "content://" + PROVIDER_NAME +"/" + VIRTUAL_CURENCY_SINGLE_PATH;
    public static final Uri VIRTUAL_CURENCY_ALL_ID_URI = Uri.parse(VIRTUAL_CURENCY_ALL_URL);
    public static final Uri VIRTUAL_CURENCY_SINGLE_ID_URI = Uri.parse(VIRTUAL_CURENCY_SINGLE_URL);

    static {
        // All addURI calls run once, when the class loads, against the matcher supplied by the
        // base class; each path is paired with a distinct code.
        final UriMatcher uriMatcher = getUriMatcher();
        // to get all users
        uriMatcher.addURI(PROVIDER_NAME, ALL_USERS_PATH, ALL_USERS);
        uriMatcher.addURI(PROVIDER_NAME, SINGLE_USER_PATH, SINGLE_USER);
        uriMatcher.addURI(PROVIDER_NAME, ALL_CONVERSATIONS_PATH, ALL_CONVERSATIONS);
        uriMatcher.addURI(PROVIDER_NAME, RECEIVED_CONVERSATIONS_PATH, RECEIVED_CONVERSATIONS);

        uriMatcher.addURI(PROVIDER_NAME, ALL_MESSAGES_PATH, ALL_MESSAGES);
        uriMatcher.addURI(PROVIDER_NAME, MESSAGES_ID_PATH, MESSAGES_ID);

        uriMatcher.addURI(PROVIDER_NAME, ATTACHMENT_ID_PATH, ATTACHMENT_ID);
        uriMatcher.addURI(PROVIDER_NAME, ATTACHMENT_PATH, ALL_ATTACHMENT);

        uriMatcher.addURI(PROVIDER_NAME, NOTIFICATION_DATA_ALL_PATH, NOTIFICATIONS_DATA_ALL_ID);
        uriMatcher.addURI(PROVIDER_NAME, NOTIFICATION_DATA_SINGLE_PATH, NOTIFICATIONS_DATA_SINGLE_ID);

        uriMatcher.addURI(PROVIDER_NAME, VIRTUAL_CURENCY_ALL_PATH, VIRTUAL_CURENCY_ALL_ID);
        uriMatcher.addURI(PROVIDER_NAME, VIRTUAL_CURENCY_SINGLE_PATH, VIRTUAL_CURENCY_SINGLE_ID);
    }

    /**
     * Looks up the root logger on each call rather than keeping it in a field.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Set by onCreate and null before it runs; query, insert, update, delete, bulkInsert and
     * applyBatch all read it.
     */
    private SQLiteDatabase _instanceDb;

    protected SQLiteDatabase getDbInstance() {
        return _instanceDb;
    }

    @Override
    public boolean onCreate() {
        // initialize the databse
        _instanceDb = AppDatabase.getInstance(getContext()).getDbInstance();
        // Returning false when AppDatabase yields no handle tells Android that the provider failed
        // to start.
        return this._instanceDb != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Codes without an assignment here (SINGLE_USER, ALL_ATTACHMENT,
        // NOTIFICATIONS_DATA_ALL_ID) and unmatched URIs leave cursor null, and that null is
        // returned after the cursorSetNotifyUri call.
        final UriMatcher uriMatcher = getUriMatcher();
        final int uriType = uriMatcher.match(uri);
        Cursor cursor = null;
        SQLiteDatabase db = getDbInstance();
        switch (uriType) {
            case ALL_USERS: {
                // Reads the field directly instead of the local db; both hold the same handle.
                cursor = UserTable.getUserCursor(_instanceDb);
                break;
            }
            case SINGLE_USER: {
                break;
            }
            case ALL_CONVERSATIONS: {
                cursor = new QueryCursors()
                        .getAllConversationListCursor(db, selectionArgs);
                break;
            }
            case RECEIVED_CONVERSATIONS: {
                cursor = new QueryCursors()
                        .getReceivedConversationListCursor(db, selectionArgs);
                break;
            }
            case ALL_MESSAGES: {
                // Passes the caller's projection, selection and arguments straight to
                // SQLiteDatabase.query with no grouping, having or order, so sortOrder is not used
                // in this case.
                cursor = db.query("MESSAGES", projection, selection, selectionArgs, null, null, null);
                break;
            }
            case MESSAGES_ID: {
                String conversation_id = uri.getPathSegments().get(1);
                String fetch_type = uri.getPathSegments().get(2);
                // In this case the sortOrder argument carries the row limit; a fourth path
                // segment, when present, replaces it.
                String limit_rows = sortOrder;
                if (uri.getPathSegments().size() == 4) {
                    limit_rows = uri.getLastPathSegment();
                }
                // The conversation id and fetch type are bound as the two selection arguments, in
                // that order, so the caller's selectionArgs are not used here.
                cursor = new QueryCursors()
                        .getAllMessagesCursorById(db, selection, new String[]{conversation_id, fetch_type}, limit_rows);
                break;
            }
            case ALL_ATTACHMENT: {
                break;
            }
            case ATTACHMENT_ID: {
                // return an attachment
                cursor = new QueryCursors()
                        .getAttachmentCursorById(db, new String[]{uri.getLastPathSegment()});
                break;
            }
            case NOTIFICATIONS_DATA_SINGLE_ID: {
                // The numeric last segment of NotificationsDataTable/# becomes the only selection
                // argument.
                cursor = NotificationData.getCursor(db,new String[]{uri.getLastPathSegment()});
                break;
            }
            case NOTIFICATIONS_DATA_ALL_ID: {
                // not supported yet
                break;
            }
            // a single account uri also returns the cursor to all accounts
            case VIRTUAL_CURENCY_SINGLE_ID:
            case VIRTUAL_CURENCY_ALL_ID: {
                // Both codes reach this line through the fallthrough, and the id in a
                // single-account Uri is not read.
                cursor = UserAccountCursor.getCursorToAll(db);
            }
            break;
        }
        // make sure our cursor is aware of any newly created or updated records
        cursorSetNotifyUri(cursor, uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        final UriMatcher uriMatcher = getUriMatcher();
        // Returns the registered path pattern as the type string, for example "USERS/#" for
        // USERS/42, and null for a Uri with no match.
        switch (uriMatcher.match(uri)) {
            case ALL_USERS:
                return ALL_USERS_PATH;
            case SINGLE_USER:
                return SINGLE_USER_PATH;
            case ALL_CONVERSATIONS:
                return ALL_CONVERSATIONS_PATH;
            case RECEIVED_CONVERSATIONS:
                return RECEIVED_CONVERSATIONS_PATH;
            case MESSAGES_ID:
                return MESSAGES_ID_PATH;
            case ALL_MESSAGES:
                return ALL_MESSAGES_PATH;
            case ALL_ATTACHMENT:
                return ATTACHMENT_PATH;
            case ATTACHMENT_ID:
                return ATTACHMENT_ID_PATH;
            case NOTIFICATIONS_DATA_SINGLE_ID:
                return NOTIFICATION_DATA_SINGLE_PATH;
            case NOTIFICATIONS_DATA_ALL_ID:
                return NOTIFICATION_DATA_ALL_PATH;
            case VIRTUAL_CURENCY_ALL_ID:
                return VIRTUAL_CURENCY_ALL_PATH;
            case VIRTUAL_CURENCY_SINGLE_ID:
                return VIRTUAL_CURENCY_SINGLE_PATH;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLiteConstraintException {
        // -1 is SQLite's "no row inserted" result; it stays -1 unless a branch succeeds and
        // decides below whether listeners are notified.
        long row = -1L;
        Uri _uri = null;
        final UriMatcher uriMatcher = getUriMatcher();
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = getDbInstance();
        switch (uriType) {
            case ALL_USERS: {
                // Inherited insert-or-update helper, keyed on the user_id column; the log lines
                // only report whether it returned -1.
                row = insertOrUpdateById(db, uri, "USERS", values, "user_id");
                if (row != -1L)
                    getLogger().info("Performing app DB operation. User record ADDED to database operation successful...");
                else
                    getLogger().info("Performing app DB operation. User record NOT ADDED  to database operation unsuccessful...");
                // ContentUris.withAppendedId appends the row id even when it is -1, so a failed
                // insert returns a Uri ending in /-1 rather than null.
                _uri = ContentUris.withAppendedId(USERS_CONTENT_URI, row);
                break;
            }
            case ALL_MESSAGES: {
                // With CONFLICT_IGNORE a row that breaks a constraint is skipped and
                // insertWithOnConflict returns -1, so duplicates are dropped without an exception
                // and without a change notification.
                row = db.insertWithOnConflict("MESSAGES", null,values, SQLiteDatabase.CONFLICT_IGNORE);
                _uri = ContentUris.withAppendedId(ALL_MESSAGES_URI, row);
                if (row != -1L) {
                    Uri receivedConversationsUri = RECEIVED_CONVERSATIONS_CONTENT_URI;
                }
                break;
            }
            case ALL_ATTACHMENT: {
                row = db.insertWithOnConflict("ATTACHMENTS", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                _uri = ContentUris.withAppendedId(ATTACHMENT_URI, row);
                break;
            }
            case NOTIFICATIONS_DATA_ALL_ID: {
                // Notification data goes through the same inherited helper, also keyed on user_id.
                row = insertOrUpdateById(db, uri, "NotificationsDataTable", values, "user_id");
                _uri = ContentUris.withAppendedId(NOTIFICATION_DATA_ALL_ID_URI, row);
                break;
            }
            case VIRTUAL_CURENCY_ALL_ID:
            case VIRTUAL_CURENCY_SINGLE_ID: {
                // Both virtual currency codes insert the same way, and the returned Uri is built
                // on the ALL Uri whichever of the two was given.
                row = insertOrUpdateById(db, uri, "VIRTUAL_CURRENCY_USER_ACCOUNTS", values, "user_id");
                _uri = ContentUris.withAppendedId(VIRTUAL_CURENCY_ALL_ID_URI, row);
            }
            break;
            default:
                // Any other code, including SINGLE_USER and both conversation paths, is rejected
                // with an exception instead of a null result.
                throw new IllegalArgumentException("Unsupported URL for insertion: " + uri);
        }
        // if record added successfully
        if (row != -1L) {
            // Listeners are notified on the Uri the caller passed, not on the row Uri returned.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return _uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Codes without a case fall out of the switch with 0 rows, so an unsupported Uri neither
        // throws nor notifies.
        int rowsDeleted = 0;
        final UriMatcher uriMatcher = getUriMatcher();
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = getDbInstance();
        switch (uriType) {
            // The caller's selection and arguments are replaced by a where clause on the numeric
            // id from the path.
            case SINGLE_USER: {
                // Obtain the user id from the URI
                String user_id = uri.getLastPathSegment();
                // Implement the selection clause to only refer to that ID
                String whereClause = "user_id=?";
                // Pass as arguments only the ID that will replace "?"
                selectionArgs = new String[]{user_id};
                // Finally call delete with the correct arguments
                rowsDeleted = db.delete("USERS", whereClause, selectionArgs);
                break;
            }
            case ALL_MESSAGES: {
                rowsDeleted = db.delete("MESSAGES", selection, selectionArgs);
                break;
            }
            case ALL_ATTACHMENT: {
                // Lets a caller delete several attachments with one " IN (?)" selection by passing
                // one argument per id.
                rowsDeleted = db.delete("ATTACHMENTS", determineMultipleIn(selection,selectionArgs), selectionArgs);
                break;
            }
        }
        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Rewrites the selection when it has a single " IN (?)" placeholder, giving it one placeholder
     * per caller value; for example {"3", "7"} makes " IN (?,?)". The leading space matters: "id
     * IN (?)" is detected, "id IN(?)" is not, and then the selection passes through unchanged.
     */
    private String determineMultipleIn(String selection, String[] selectionArgs) {
        // With a null selection, a missing marker, or at most one argument the selection is
        // returned unchanged, because the single "?" already fits.
        if(selection != null && selection.contains(SELECTION_IN) && selectionArgs != null && selectionArgs.length > 1) {
            StringBuilder in = new StringBuilder(" IN (?");
            // Starts at 1 because the first "?" is already in the builder; three arguments append
            // ",?" twice.
            for (int i = 1; i < selectionArgs.length; i++) {
                in.append(",?");
            }
            // String.replace rewrites every occurrence of the marker, each with the full
            // placeholder list.
            return selection.replace(SELECTION_IN, in.append(")").toString());
        }
        else
            return selection;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final UriMatcher uriMatcher = getUriMatcher();
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = getDbInstance();
        // Rows are chosen only by the caller's selection and arguments; no id is read from the
        // path in any case.
        int rows = 0;
        switch (uriType) {
            case SINGLE_USER: {
                rows = db.update("USERS", values, selection,selectionArgs);
                break;
            }
            case NOTIFICATIONS_DATA_SINGLE_ID: {
                rows = db.update("NotificationsDataTable", values,selection, selectionArgs);
            }
            break;
            case VIRTUAL_CURENCY_ALL_ID:
            case VIRTUAL_CURENCY_SINGLE_ID: {
                rows = db.update("VIRTUAL_CURRENCY_USER_ACCOUNTS",values,selection,selectionArgs);
            }
            break;
            default: {
                // Unmatched codes throw, so the notification below runs only after one of the
                // three updates.
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        // make sure our cursor is aware of any newly created or updated records
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Stays -1 when the Uri has no bulk table; any IllegalArgumentException raised in the try
        // block is logged and turned into -1 instead of reaching the caller.
        int result = -1;
        try {
            SQLiteDatabase db = getDbInstance();
            UriMatcher uriMatcher = getUriMatcher();
            // Only the MESSAGES and ATTACHMENTS URIs resolve to a table; others throw before
            // anything is written or notified.
            String tableName = getTableForUriBulk(uriMatcher, uri);
            result = bulkInsertWithConflictReplace(db, tableName,values);
            // make sure our cursor is aware of any newly created or updated records
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (IllegalArgumentException e) {
            getLogger().error(e.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * Maps a bulk insert Uri to its table name, throwing for anything else so that bulkInsert can
     * catch it and return -1.
     */
    private String getTableForUriBulk(UriMatcher uriMatcher, Uri uri) throws IllegalArgumentException {
        switch (uriMatcher.match(uri)) {
            case ALL_MESSAGES:
                return "MESSAGES";
            case ALL_ATTACHMENT:
                return "ATTACHMENTS";
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
    }


    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getDbInstance();
        // Delegates to the inherited applyBatch overload, passing the same database handle that
        // the other operations use.
        return applyBatch(db,operations);
    }
}
