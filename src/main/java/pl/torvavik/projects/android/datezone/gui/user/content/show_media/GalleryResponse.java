/*
 * Multi-response HTTP handler that turns the gathered raw responses into GalleryItem objects and
 * wraps them in a GalleryItemHolder tagged with the request code. It then hands the holder to a
 * listener on the UI thread. The listener is the one given to the superclass, kept here with its
 * narrower type so onGalleryHolder can be called.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

import android.support.annotation.NonNull;

import java.util.List;

import pl.torvavik.base.common.network.runnables.GetMultipleRawResponse;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class GalleryResponse
    extends GetMultipleRawResponse
 {
    public interface OnGalleryHolderListener
            extends GetMultipleRawResponse.ProgressRawResponseListener
    {
        void onGalleryHolder( GalleryItemHolder galleryHolder, int requestCode );

    }

    private final OnGalleryHolderListener listener;

    public GalleryResponse( @NonNull OnGalleryHolderListener onRawRespListener, int countResponses,@NonNull String URL, int requestCode )
    {
        super( onRawRespListener,countResponses,URL,requestCode);
        listener = onRawRespListener;
    }

     @Override
     protected boolean onMultipleRawResponseInternal(final int requestCode, List<IHttpRawResponse> responses) {
         List<GalleryItem> galleryItemList = GalleryItem.getFromRawResponses(responses, requestCode);
         final GalleryItemHolder galleryItemsHolder = new GalleryItemHolder(galleryItemList, requestCode);
         // The holder is built on the calling thread and only the listener call is posted to the
         // UI thread; true is returned without waiting for that call.
         listener.getExecutorProcessor().executeOnUIThread(new Runnable() {
             @Override
             public void run() {
                 listener.onGalleryHolder(galleryItemsHolder, requestCode);
             }
         });
         return true;
     }
 }
