/*
 * Declares the search operations a screen provides: running a search, saving and listing saved
 * searches, refilling the form from stored data, and deleting a saved search with a callback.
 */
package pl.torvavik.projects.android.common.search;

import android.app.Activity;
import android.content.Context;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;

public interface SearchActions {
	public void loadAndSearch(String string);
	public void search();
	public boolean isSearchSaved();
	public void saveSearchData(Activity context);
	public String[] getSavedSearchList(Context context); 

	public void setSearchFormFromStoredData(String string);
	public void deleteSearch(String searchName, IOnInput<ExtendedDialog> onResult);
}
