/*
 * An abstract profile screen that serves both as the callback for gallery items and as the
 * listener for content loading, with its parent view type fixed to GalleryView. Subclasses supply
 * the display hooks. findViewDelegate looks up the view registered under GalleryView.ContentViewId
 * and hands it to subclasses as the item view that the hooks take.
 */
package pl.torvavik.projects.android.datezone.adapters.gallery;

import android.view.View;

import pl.torvavik.base.android.views.GalleryView;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;

/**
 * C is the item content view type. It is passed unchanged to both implemented interfaces, so the
 * callback and the listener refer to the same kind of item view.
 */
public abstract class GalleryHolderActivity<C extends View>
        extends ShowProfileActivity
        implements GalleryItemHolder.GalleryItemCallback<GalleryView, C>,
        GalleryItemHolder.ContentLoadListener<GalleryView, C> {


    /**
     * Unchecked cast: the view with GalleryView.ContentViewId must implement GalleryItemView. C is not
     * checked at runtime, so a mismatch fails only where an item view is used.
     */
    public final GalleryItemHolder.GalleryItemView<GalleryView, C>
    findViewDelegate() {
        return (GalleryItemHolder.GalleryItemView<GalleryView, C>) findViewById(GalleryView.ContentViewId);
    }

    protected abstract void onContentNotReady(GalleryItemHolder.GalleryItemView<GalleryView, C> view,
                                              GalleryItem item);

    protected abstract void onContentReady(GalleryItemHolder.GalleryItemView<GalleryView, C> view,
                                           GalleryItem item);

    /**
     * type is one of the HolderItemType strings, such as the value held by a GalleryItemHolder.
     */
    protected abstract void onNewItem(SessionManager2 sessionManager,
                                      GalleryItem item,
                                      @GalleryItemHolder.HolderItemType String type);

    /**
     * Receives the same item view type that findViewDelegate returns, paired with the item it
     * shows.
     */
    protected abstract void onMainViewCreated(GalleryItemHolder.GalleryItemView<GalleryView, C> view,
                                              GalleryItem item);




}
