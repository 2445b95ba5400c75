/*
 * Base class for gallery item screens: a MainView that tags every view added to its content with
 * one shared id, so findItemView can get it back as the item view of type G. Loading is posted to
 * the view's queue and goes to loadFromFile for cached items and to loadFromUrl otherwise. Saving
 * first downloads an item that is not yet downloaded, using a loader chosen by item type, then
 * calls saveContent again from the download callback. The save goes to the current user's virtual
 * disc, reached through the hosting activity's session.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;

import java.io.UnsupportedEncodingException;

import pl.torvavik.base.android.activities.AppBaseActivity;
import pl.torvavik.base.android.network.loaders.GetRawSerializableResponseLoader;
import pl.torvavik.base.android.network.loaders.GetRawSerializableResponseLoaderFile;
import pl.torvavik.base.android.network.loaders.GetRawSerializableResponseLoaderUrl;
import pl.torvavik.base.android.network.loaders.SimpleLoader;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder.ContentLoadListener;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder.ContentSaveListener;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder.GalleryItemView;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder.HolderItemType;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;

public abstract class GalleryView<G extends View> extends MainView implements GalleryItemView<GalleryView, G> {
    /**
     * Generated once when the class loads and shared by every instance. Each gallery view still
     * finds its own item, because findViewById searches only this view and its descendants.
     */
    @IdRes
    public static int GALLERY_ITEM_VIEW_ID = UtilsViewsBase.generateViewId();
    private String _itemType;


    @Override
    public boolean addToContentView(View view) {
        // Every view added here gets the item id, which findItemView depends on.
        view.setId(GALLERY_ITEM_VIEW_ID);
        return super.addToContentView(view);
    }

    public GalleryView(@NonNull Context context, boolean setUp) {
        super(context, setUp);
    }

    @Override
    public void setTitle(String title) {
        // The title is applied only when a toolbar exists; otherwise the call does nothing.
        Toolbar toolBar = getToolBar();
        if(toolBar != null){
            toolBar.setTitle(title);
            toolBar.setMultilineTitle(1,12);
        }
    }

    @Override
    public void setSubTitle(String subTitle) {
        Toolbar toolBar = getToolBar();
        if(toolBar != null){
            toolBar.setSubtitle(subTitle);
            toolBar.setMultilineSubTitle(1,10);
        }
    }

    @Override
    public void setTitle(int title) {
        // The resource id is turned into a string and passed to the string overload, so both
        // overloads set up the toolbar the same way.
        String resourceString = getContext().getResources().getString(title);
        setTitle(resourceString);
    }

    @Override
    public void setSubTitle(int subTitle) {
        String resourceString = getContext().getResources().getString(subTitle);
        setSubTitle(resourceString);
    }

    @Override
    public String getGalleryItemType() {
        return _itemType;
    }

    @Override
    public void setGalleryItemType(@HolderItemType String itemId) {
        this._itemType = itemId;
    }

    @Override
    public GalleryView<G> getView() {
        return this;
    }

    @Override
    public G findItemView() {
        // Returns null when nothing has been added through addToContentView.
        return (G) findViewById(GALLERY_ITEM_VIEW_ID);
    }



    @Override
    public void loadContent(final GalleryItem item, final ContentLoadListener iContentLoaded) {
        // Posting runs the cache check and the load later on the view's thread, not inside the
        // caller.
        post(new Runnable() {
            @Override
            public void run() {
                boolean isInCache = item.isInCache(getContext(), true);
                if(!isInCache) {
                    loadFromUrl(item, iContentLoaded);
                } else {
                    loadFromFile(item, iContentLoaded);
                }
            }
        });

    }

    @Override
    public void loadFromFile(GalleryItem item, ContentLoadListener iContentLoaded) {
        // An item that is not ready gets its file resolved from a name derived from its type. If
        // that throws an encoding exception, the stack trace is printed and the listener is still
        // told the content loaded.
        boolean isLoaded = item.isReady();
        if (!isLoaded) {
            try {
                String offlineFileString = item.getFileNameBasedFromType();
                item.setFileFromName(getContext(), offlineFileString);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }
        }
        iContentLoaded.onContentLoaded(this,item,item.getItemType());
    }

    protected void downloadFromUrl(final GalleryItem item, final ContentLoadListener iContentLoaded){
        getLogger().debug("passing to Executor Serializable raw response to load...");
        if(item != null) {
            // Secure transfer is forced before a loader is chosen. Item type 4 goes to the URL
            // loader and every other type to the file loader; both get this view, the item, the
            // listener and the type.
            item.setForceSecure(true);
            GetRawSerializableResponseLoader rawResponseSerializableLoader;
            switch (item.getItemType()) {
                case 4:
                    rawResponseSerializableLoader = new GetRawSerializableResponseLoaderUrl(this, item, iContentLoaded,item.getItemType());
                    break;
                default:
                    rawResponseSerializableLoader = new GetRawSerializableResponseLoaderFile(this, item, iContentLoaded,item.getItemType());
                    break;
            }
            rawResponseSerializableLoader.load();
        } else {
            // A null item is only logged, and the listener gets no callback.
            getLogger().debug("raw response to load aborted due to item null");
        }
    }

    public <G extends View> GalleryItemView<GalleryView,G> getViewDelegate(){
        return (GalleryItemView<GalleryView,G>) this;
    }

    /**
     * Throws InstantiationException when there is no activity or it is not a BaseDatezoneActivity.
     * saveContent turns that into a failed save.
     */
    protected User2 getUser() throws InstantiationException {
        AppBaseActivity activity = getBaseActivity();
        if(activity != null && BaseDatezoneActivity.class.isAssignableFrom(activity.getClass())){
            return ((BaseDatezoneActivity)activity).getSessionManager().getCurrentUser();
        } else {
            throw new InstantiationException("Cant get Base View Activity1 from given activity");
        }
    }

    @Override
    public IUserVirtualDisc getUserVirtualDisc() throws InstantiationException {
        User2 user = getUser();
        return user.getVirtualDisc(getContext());
    }

    /**
     * Returns true only when the item was already downloaded and was saved during this call. When
     * a download is needed it returns false at once, and the real result comes through the
     * listener.
     */
    @Override
    public boolean saveContent(final GalleryItem item, final ContentSaveListener iContentSaver) {
        getLogger().debug("Saving content....");
        boolean success = false;
        try {
            if(!item.allReadyDownloaded()){
                getLogger().debug("Saving content - detected not downloaded - performing download from url  ....");
                // After a successful download the item is marked as tried and saveContent runs
                // again with it. If the download fails, the saver is told the save failed.
                downloadFromUrl(item, new SimpleLoader() {
                    @Override
                    public void onContentLoadFailed(GalleryItemView iGalleryParentView, GalleryItem loadedItem, int status, String description) {
                        MainView.getLogger().warn("Saving content - download from url failed....");
                        iContentSaver.onContentSaved(iGalleryParentView,loadedItem,false);
                    }

                    @Override
                    public void onContentLoaded(GalleryItemView iGalleryParentView, GalleryItem loadedItem, int status) {
                        MainView.getLogger().debug("Saving content - downloaded from url successful ....");
                        loadedItem.setTriedToDownload();
                        GalleryView.this.saveContent(loadedItem, iContentSaver);
                    }

                    @Override
                    public AppConfig getSettings() {
                        return iContentSaver.getSettings();
                    }
                });
            } else {
                getLogger().debug("Saving content as content already downloaded ....");
                success = item.save(getUserVirtualDisc());
                iContentSaver.onContentSaved(this, item, success);
            }
        } catch (InstantiationException e) {
            // An error reaching the virtual disc is logged and reported to the listener as a
            // failed save, and the method then returns false.
            e.printStackTrace();
            String error = e.getMessage();
            getLogger().debug("Saving content failed {} ", error);
            iContentSaver.onContentSaved(this, item, false);
        }
        return success;
    }
}
