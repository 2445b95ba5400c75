/*
 * Stores and reads a per-user notification byte blob together with an integer state, through the
 * app's content provider. Writes insert user_id, data and state on the single-ID URI and return
 * the id parsed from the URI that insert gives back. Reads query that URI with the id appended,
 * take the state from the first row, and then return an empty array, return the blob or throw.
 * getCursor instead runs a raw SQL query on a database it is given.
 */
package pl.torvavik.base.android.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import pl.torvavik.projects.android.datezone.tables.storage.NotificationQueries;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class NotificationData {

	/**
	 * Values kept in the state column; a missing or empty row reads as STATE_IDLE.
	 */
	public interface NotificationDataState {
		int STATE_FAILED = -1;
		int STATE_IDLE = 0;
		int STATE_IN_USE = 1;
	}
	public static String inUseMessage = "Notification data allready in use - save first";

	/**
	 * Only ids[0] is used; any further elements are ignored.
	 */
	public static Cursor getCursor(SQLiteDatabase db,String[] ids) {
		String query = NotificationQueries.getNotificationByUserId(ids[0]);
		return db.rawQuery(query,null);
	}

	public static long updateNotificationsBytesById(Context context, long updateId, byte[] bytes) {
		return insertOrUpdateByIdWithhoutStateCheck(context,AppContentProvider.NOTIFICATION_DATA_SINGLE_ID_URI,
				"user_id",updateId,"data",bytes);
	}
	/**
	 * Every write sets the row to STATE_FAILED, whatever state it had before; the returned id is
	 * the last path segment of the URI returned by insert.
	 */
	private static long insertOrUpdateByIdWithhoutStateCheck(Context context,Uri uri,String updateByIdKey,long updateId,String bytesColumnKey, byte[] bytes) {
		ContentValues cv = new ContentValues();
		cv.put(updateByIdKey, updateId);
		cv.put(bytesColumnKey,bytes);
		cv.put("state", NotificationDataState.STATE_FAILED);
		// set state as failed notification
		Uri insertedUri = context.getContentResolver().insert(uri, cv);
		return ContentUris.parseId(insertedUri);
	}

	// GET NOTIFICATION DATA STATE
	public static int getNotificationsDataState(Context context, Cursor cursor) {
		int state = 0;
		if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
        }else{
			return state;
		}
		state = getStateViaCursor(cursor, "state");
		return state;
	}

	// GET BYTES
	public static byte[] getNotificationsBytesById(Context context, long updateId) throws IllegalStateException {
		return getNotificationsBytesByIdOrThrow(context,updateId,true);
	}

	/**
	 * State 1 with throw_if_in_use true throws; state 1 with false, or state -1, returns the data
	 * blob; state 0 or no row returns a zero-length array.
	 */
	public static byte[] getNotificationsBytesByIdOrThrow(Context context, long updateId,boolean throw_if_in_use) throws IllegalStateException {
		Cursor cursor = queryById(context, updateId);
		try {

			int state = getNotificationsDataState(context, cursor);
			if (throw_if_in_use && state == NotificationDataState.STATE_IN_USE)
				throw new IllegalStateException(inUseMessage);
			if (state == NotificationDataState.STATE_IDLE) return new byte[0];
            else return getBlobViaCursor(cursor,"data");
		}finally {
			// The cursor is closed whether bytes are returned or an exception is thrown, so no
			// open cursor reaches the caller.
			if(cursor!=null) cursor.close();
		}
	}

	private static int getStateViaCursor(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		int state = cursor.getInt(columnIndex);
		return state;
	}

	private static byte[] getBlobViaCursor(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		byte[] blob = cursor.getBlob(columnIndex);
		return blob;
	}

	private static Cursor queryById(Context context, long id) {
		Uri uri = Uri.withAppendedPath(AppContentProvider.NOTIFICATION_DATA_SINGLE_ID_URI,
				String.valueOf(id));
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		return cursor;

	}
}
