/*
 * Receives a parsed jsoup Document on success or an Exception on failure, both tagged with the
 * requestId.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

import org.jsoup.nodes.Document;

public interface DocumentDownloadListener {

    Context getFetchContext();
	void onDownload(Document downloaded, int requestId);
    void onError(Exception e, int requestId);

}
