package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.database.Cursor;

/** @noinspection ALL*/
public interface CursorLoadingView {

	/**
	 * loader id to manage cursor loaders by id
	 * @return int
	 */
	int getFragmentLoaderId();

	/**
	 * update this fragment or listView with cursor from loader
	 * @param cursor Cursor data
	 */
	void updateWithCursor(Cursor cursor);

	/**
	 * show message Information why this view cannot be displayed
	 */
	void showMessageWhyNoList();

	/**
	 * get the message information
	 * @return String  message information
	 */
	String getMessageNoDataReason();
}
