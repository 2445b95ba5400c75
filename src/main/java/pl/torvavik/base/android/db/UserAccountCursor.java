/*
 * Reads one stored virtual-currency account row through the app's content provider and turns it
 * into a VirtualCurrencyUserData. getUserVirtualCurrencyUserSavedData opens a cursor by id, passes
 * it to each column getter in turn and closes it afterwards. Each getter moves the cursor to its
 * first row by itself, so their order does not matter. Each getter returns null, 0 or false when
 * the cursor is null or empty.
 */
package pl.torvavik.base.android.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import pl.torvavik.os.client.Account;
import pl.torvavik.projects.android.datezone.tables.VirtualCurrencyTable;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class UserAccountCursor {

	/**
	 * Carries the login, password, domain, domain version, level and two ad flags, all set through
	 * the parent's setters in the constructor.
	 */
	public static class VirtualCurrencyUserData extends VirtualCurrencyAccount{

		public VirtualCurrencyUserData(String userLogin, String userPassword,String domain,String domainVersion, int level, boolean b_adDisabling, boolean b_AdsForceWithValidPacket) {
			super(userLogin, userPassword);
			setLevel(level);
			setAccountDomain(domain);
			setAccountDomainVersion(domainVersion);
			setAdDisabling(b_adDisabling);
			setAdForceWithValidAdvertPacket(b_AdsForceWithValidPacket);
		}

		@Override
		public void update(IUserSet set) {

		}

		@Override
		public void mapFromExistingAccountPreserveRest(Account userVirtualCurrencyAccount) {

		}
	};

	public static String inUseMessage = "Notification data allready in use - save first";

	public static Cursor getCursorToAll(SQLiteDatabase database){
		return VirtualCurrencyTable.getVirtualCurrencyUserAccountCursor(database);
	}

	/**
	 * Only the first row is read; any other rows in the cursor are ignored.
	 */
	public static String getUserNameFromCursor(Context context, Cursor cursor) {
		String userName = null;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return null;
		}
		userName = getStringColumnByName(cursor,"user_login");
		return userName;
	}

	public static String getUserPasswordFromCursor(Context context, Cursor cursor) {
		String userPassword = null;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return null;
		}
		userPassword = getStringColumnByName(cursor,"user_password");
		return userPassword;
	}

	public static String getUserDomainFromCursor(Context context, Cursor cursor) {
		String userPassword = null;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return null;
		}
		userPassword = getStringColumnByName(cursor,"user_domain");
		return userPassword;
	}

	public static String getUserDomainVersionFromCursor(Context context, Cursor cursor) {
		String userPassword = null;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return null;
		}
		userPassword = getStringColumnByName(cursor,"user_domain_version");
		return userPassword;
	}

	/**
	 * A missing row and a stored level of 0 both return 0.
	 */
	public static int getUserLevel(Context context, Cursor cursor) {
		int level= 0;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return 0;
		}
		level = getIntColumnByName(cursor,"user_level");
		return level;
	}

	/**
	 * The column holds an int, and only exactly 1 means enabled, so 0, 2 or -1 all give false.
	 */
	public static boolean getUserAdsDisablingEnabled(Context context, Cursor cursor) {
		boolean enabled = false;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return false;
		}
		int level = getIntColumnByName(cursor,"user_ads_disabling");
		enabled = level == 1;
		return enabled;
	}
	
	public static boolean getUserAdsForceWithValidPacket(Context context, Cursor cursor) {
		boolean enabled = false;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}else{
			return false;
		}
		int level = getIntColumnByName(cursor,"user_ads_force_with_valid_packet");
		enabled = level == 1;
		return enabled;
	}

	/**
	 * With no matching row every getter falls back to its default. The result is an object with
	 * null login, password, domain and version, level 0 and both flags false, not a null object.
	 */
	public static VirtualCurrencyUserData getUserVirtualCurrencyUserSavedData(Context context, long Id) {
		Cursor cursor = queryById(context, Id);
		try {
			String login = getUserNameFromCursor(context,cursor);
			String pass = getUserPasswordFromCursor(context,cursor);
			String domain = getUserDomainFromCursor(context,cursor);
			String domainVersion = getUserDomainVersionFromCursor(context,cursor);
			boolean b_adDisabling = getUserAdsDisablingEnabled(context,cursor);
			boolean b_AdsForceWithValidPacket = getUserAdsForceWithValidPacket(context,cursor);
			final int lvl = getUserLevel(context,cursor);
			return new VirtualCurrencyUserData(login, pass,domain,domainVersion,lvl,b_adDisabling,b_AdsForceWithValidPacket);

		} finally {
			// The cursor is closed before the caller uses the result; the returned object holds
			// only values already read out of the cursor.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Looks up the column index by name on each call and reads the cursor's current row, which
	 * callers have already moved to the first.
	 */
	private static String getStringColumnByName(Cursor cursor, String name) {
		int columnIndex = cursor.getColumnIndex(name);
		String s = cursor.getString(columnIndex);
		return s;
	}
	private static int getIntColumnByName(Cursor cursor, String name) {
		int columnIndex = cursor.getColumnIndex(name);
		int s = cursor.getInt(columnIndex);
		return s;
	}

	/**
	 * Appends the id as a path segment, e.g. id 42 gives the single-ID URI followed by /42, and
	 * asks for all columns with no selection or sort order.
	 */
	private static Cursor queryById(Context context, long id) {
		Uri uri = Uri.withAppendedPath(AppContentProvider.VIRTUAL_CURENCY_SINGLE_ID_URI,
				String.valueOf(id));
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		return cursor;

	}
}
