/*
 * Handles a response that is an HTML page rather than the content itself. On status OK the body is
 * parsed as UTF-8 and, only for item type 4, the src attribute of the element matched by the
 * item's selector becomes the URL of a copied item. A GetRawSerializableResponseLoaderFile then
 * downloads that copy. Non-OK statuses and any exception go to onContentLoadFailed.
 */
package pl.torvavik.base.android.network.loaders;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;

import pl.torvavik.base.common.constrains.http.HttpStatus;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

/**
 * Failures from onError are not overridden here and fall to the empty base method.
 */
public class GetRawSerializableResponseLoaderUrl extends GetRawSerializableResponseLoader {

    public GetRawSerializableResponseLoaderUrl(GalleryItemHolder.GalleryItemView _iGalleryParentView, GalleryItem _iGalleryItem, GalleryItemHolder.ContentLoadListener _iContentLoaded, int requestCode) {
        super(_iGalleryParentView, _iGalleryItem, _iContentLoaded, requestCode);
    }

    /**
     * Called when http response arrive in ExecutorProcessor thread!
     *
     * @param requestCode
     * @param httpRawResponse HttpRawResponse response from load
     * @param downloadedDao   Dao item we load to
     * @param iContentLoaded
     */
    @Override
    protected void onLoaderSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable downloadedDao, GalleryItemHolder.ContentLoadListener iContentLoaded) {
        final GalleryItem galleryItem = (GalleryItem) downloadedDao;
        // For any other status the failure listener is called here. The base class still clears
        // isDownloading afterwards.
        final boolean statusCodeOk = httpRawResponse.isStatus(HttpStatus.OK);
        try {
            if (statusCodeOk) {
                // The document is parsed before the type check, so a parse error fails items of
                // every type.
                Document doc = httpRawResponse.getAsDocumentForUTF8();
                switch (galleryItem.getItemType()) {
                    case 4: {
                        String urlSelector = galleryItem.getUrlSelector();
                        // The attribute value is empty when no element matches, which leads to the
                        // exception below.
                        String picUrl = doc.select(urlSelector).attr("src");
                        if (picUrl != null && !picUrl.isEmpty()) {
                            // The copy carries the extracted URL. The original item is detached
                            // and the copy, not the original, goes to the new loader, so its
                            // isDownloading flag starts separately.
                            GalleryItem newItem = galleryItem.deepCopyFrom(picUrl, true);
                            galleryItem.detach();
                            GetRawSerializableResponseLoaderFile loadResponseLoaderFile = new GetRawSerializableResponseLoaderFile(getIParenView(), newItem,getIContentLoaded(),requestCode);
                            // The follow-up download runs on its own, and its result reaches the
                            // same content listener with the same request code.
                            loadResponseLoaderFile.load();
                        } else {
                            // Thrown inside the try so it reaches the catch below and is reported
                            // as a load failure with this message.
                            throw new NoSuchElementException("Can't get new url for PIC type item for selector: " + urlSelector);
                        }
                    }
                    // Item types other than 4 fall through to the return with no listener called.
                    default:
                }
                return;
            }
            iContentLoaded.onContentLoadFailed(getIParenView(), galleryItem, requestCode, "Unexpected http status");
        } catch (Exception e) {
            // Reports through the iContentLoaded argument; the base class passes the loader's own
            // listener here.
            iContentLoaded.onContentLoadFailed(getIParenView(), galleryItem, requestCode, e.getMessage());
            e.printStackTrace();
        }
    }
}
