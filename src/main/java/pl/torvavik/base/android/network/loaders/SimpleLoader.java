/*
 * Content listener whose callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package pl.torvavik.base.android.network.loaders;

import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public abstract class SimpleLoader implements GalleryItemHolder.ContentLoadListener {
    @Override
    public void onContentLoaded(GalleryItemHolder.GalleryItemView iGalleryParentView, GalleryItem iGalleryDao, int loadType) {

    }

    @Override
    public void onContentLoadFailed(GalleryItemHolder.GalleryItemView iGalleryParentView, GalleryItem iGalleryDao, int loadType, String reason) {

    }

    @Override
    public boolean allowDownloadBeforeShow(@GalleryItem.ItemType int contentType) {
        // Returns false for every content type.
        return false;
    }
}
