/*
 * Reports a large document list by its NavigationUrl and supplies the list limit and whether to
 * warn about the size.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import pl.torvavik.projects.android.common.parsers.NavigationUrl;

public interface LargeListListener {
	void onLargeDocumentListToDownloadSize(NavigationUrl url, boolean isPostListOfIDs);
	int listLimit();
	boolean warnListLarge();
}
