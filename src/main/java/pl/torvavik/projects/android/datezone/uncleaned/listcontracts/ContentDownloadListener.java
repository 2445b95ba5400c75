/*
 * Receives a downloaded ListItem or an Exception, each tagged with the requestId so one listener
 * can serve several requests.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

import pl.torvavik.projects.android.datezone.adapters.items.ListItem;

public interface ContentDownloadListener {

    Context getFetchContext();

	void onContentDownload(ListItem listItem, int requestId);
    void onError(Exception e, int requestId);

}
