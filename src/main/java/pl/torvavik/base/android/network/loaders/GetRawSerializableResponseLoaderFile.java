/*
 * Handles a finished download by writing the response bytes to a file and attaching the file to
 * the gallery item. On status OK with data present, it saves the file, clears the downloading
 * flag, and posts onContentLoaded to the parent view's thread. On any other status, on missing
 * data or on an IOException, it logs the reason and calls onContentLoadFailed directly on the
 * thread running the callback. Network errors reported through onError take the same failure
 * route.
 */
package pl.torvavik.base.android.network.loaders;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import pl.torvavik.base.common.constrains.http.HttpStatus;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

/**
 * Downloads content and saves it as a file
 */
@SuppressWarnings("CanBeFinal")
public class GetRawSerializableResponseLoaderFile extends GetRawSerializableResponseLoader {

    public GetRawSerializableResponseLoaderFile(GalleryItemHolder.GalleryItemView iGalleryParentView, GalleryItem iGalleryItem, GalleryItemHolder.ContentLoadListener iContentLoaded, int requestCode) {
        super(iGalleryParentView, iGalleryItem, iContentLoaded, requestCode);
    }
    
    /**
     * Called when http response arrive in ExecutorProcessor thread!
     *  @param requestCode
     * @param httpRawResponse HttpRawResponse response from load
     * @param downloadedDao   Dao item we load to
     * @param iContentLoaded Content loaded
     */
    @Override
    protected void onLoaderSerializable(final int requestCode, HttpRawResponse httpRawResponse, Serializable downloadedDao, final GalleryItemHolder.ContentLoadListener iContentLoaded) {
        getLogger().debug("Serializable raw response from loader received...");
        // The cast assumes the downloaded object is the GalleryItem passed to the constructor.
        final GalleryItem galleryItem = (GalleryItem) downloadedDao;
        String reason = null;
        int statusCode = httpRawResponse.getStatusCode();
        if (statusCode == HttpStatus.OK) {
            getLogger().debug("HttpResponse status ok processing save content for item id: {} ...", galleryItem.getItemId());
            try {
                // A null body with status OK counts as a failure rather than producing an empty
                // file.
                byte[] binaryData = httpRawResponse.getBinaryData();
                if (binaryData != null) {
                    // The file name comes from the item's type, so the helper decides the location
                    // and extension.
                    File file = UtilsFiles.saveBytesToFile(getIParenView().getView().getContext(), binaryData, galleryItem.getFileNameBasedFromType());
                    galleryItem.setFile(file);
                    galleryItem.setisDownloading(false);
                    getLogger().debug("Serializable raw response item file set loading content via loader... ");
                    // Success is posted through the view, so onContentLoaded runs on the view's
                    // thread rather than the executor thread.
                    getIParenView().getView().post(new Runnable() {
                        @Override
                        public void run() {
                            getIContentLoaded().onContentLoaded(getIParenView(), galleryItem, requestCode);
                        }
                    });
                    // Returning here skips the failure reporting below; the base class then clears
                    // isDownloading a second time, which has no further effect.
                    return;
                } else {
                    reason = "Binary data from raw response in" + getClass().getSimpleName() + " is null! Skipping file creation";
                }
            } catch (IOException e) {
                reason = e.getMessage();
            }
        } else {
            // For example, a 404 response gives "HttpResponse status for gallery item: <id> is:
            // 404 while processing save content...".
            reason = "HttpResponse status for gallery item: " + galleryItem.getItemId() + " is:  " + statusCode + " while processing save content...";
        }
        getLogger().error(reason);
        final String finalReason = reason;
        galleryItem.setisDownloading(false);
        // Unlike the success path, the failure callback is not posted and runs on the executor
        // thread.
        getIContentLoaded().onContentLoadFailed(getIParenView(), galleryItem, requestCode, finalReason);
    }

    /**
     * Called on Raw Response Callback error e.g. network failed
     *
     * @param requestCode
     * @param downloadedDao
     * @param exception
     */
    @Override
    public void onError(int requestCode, Serializable downloadedDao, Exception exception) {
        getLogger().error("Serializable raw response from loader not received - exception {}.", exception.getMessage());
        // The base implementation is empty, so the work is the flag reset and failure callback
        // below.
        super.onError(requestCode, downloadedDao, exception);
        GalleryItem galleryItem = (GalleryItem) downloadedDao;
        galleryItem.setisDownloading(false);
        // The exception's message is passed as the reason and may be null.
        getIContentLoaded().onContentLoadFailed(getIParenView(), galleryItem, requestCode, exception.getMessage());
    }
}
