/*
 * Shows gallery items as images inside a GalleryView. getItemView looks up an existing item view
 * with findItemView and only builds a new TouchSwipeImageView when none is found; attachContent
 * then puts the item's bitmap on the view that findItemView returns. Swipes reported by the image
 * view come back through onSwipe and are forwarded to the view returned by getView. URL loading is
 * handed to the parent's downloadFromUrl.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import pl.torvavik.base.android.views.runnables.Fling2Swipe;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder.ContentLoadListener;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class ImageGalleryView extends GalleryView<TouchSwipeImageView> implements Fling2Swipe.IOnViewSwipeListener {


    public ImageGalleryView(@NonNull Context context) {
        // The one-argument form builds a non-summary gallery, with isSummary false.
        this(context, false);
    }

    /***********************************************************
     *  Constructor that creates the view
     ***********************************************************/

    public <G extends View> ImageGalleryView(@NonNull Context context, boolean isSummary) {
        super(context, isSummary);
    }

    @Override
    public TouchSwipeImageView getItemView(GalleryItem imageGalleryItem) {
        // Setup below runs only for a newly created view, so size, listener and scale type are set
        // once per new view.
        TouchSwipeImageView itemView = findItemView();
        if (itemView == null) {
            itemView = new TouchSwipeImageView(this.getContext());
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Registering this gallery as swipe listener routes the image view's swipes into
            // onSwipe below.
            itemView.setOnViewSwipeListener(this);
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return itemView;
    }

    /***********************************************************
     *  Sets the item's bitmap on the view
     ***********************************************************/

    @Override
    public boolean attachContent(GalleryItem imageGalleryItem) {
        // attachContent never creates a view; if findItemView finds none, it logs and returns
        // false.
        TouchSwipeImageView itemView = findItemView();
        if (itemView != null) {
            try
            {
                Bitmap bitmap = imageGalleryItem.getBitmap();

                // A null bitmap is logged but still set on the view, and the method still returns
                // true.
                if (bitmap == null) getLogger().error("bitmap in view on attach content was null!");
                itemView.setImageBitmap(bitmap);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getLogger().error("Find item in view on attach content was not found!");
        return false;
    }


    private void resetState(TouchSwipeImageView touchSwipeImageView) {
        touchSwipeImageView.setForceHeight(false);
        touchSwipeImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        touchSwipeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void pauseContent(GalleryItem imageGalleryItem) {
        getLogger().warn(StackTraceInfo.getCurrentMethodName() + " not implemented yet!");
    }

    @Override
    public void cleanupContent(GalleryItem galleryItemFor) {
        getLogger().warn(StackTraceInfo.getCurrentMethodName() + " not implemented yet!");
    }

    @Override
    public void cleanupForNewContent(GalleryItem newGalleryItem) {
        getLogger().warn(StackTraceInfo.getCurrentMethodName() + " not implemented yet!");
    }

    @Override
    public void loadFromUrl(GalleryItem galleryItem, ContentLoadListener iContentLoaded) {
        // The listener is passed through unchanged to the parent's download logic.
        downloadFromUrl(galleryItem,iContentLoaded);
    }

    @Override
    public boolean onSwipe(View v, int direction) {

        // Returns false when getView gives null; otherwise the result of dispatchOnSwipe on that
        // view is returned.
        return getView()!=null && getView().dispatchOnSwipe(v, direction);
    }
}
