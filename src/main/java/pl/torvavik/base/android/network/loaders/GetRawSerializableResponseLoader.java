/*
 * Base for loaders that download one gallery item's content on a pooled background executor and
 * pass the raw response to a subclass hook. The constructor builds the download runnable once,
 * using the item's URL for the request code, with this object as its callback. load starts it and
 * marks the item as downloading. When the response arrives, onRawResponseSerializable calls the
 * subclass's onLoaderSerializable and then clears the downloading flag. The callback methods
 * supply context, cookies, settings and the executor from the parent view and listener.
 */
package pl.torvavik.base.android.network.loaders;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

/**
 * Abstract content Loader
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess", "UnusedParameters"})
public abstract class GetRawSerializableResponseLoader implements GetRawSerializableResponse.RawResponseCallback {

    // Created once per loader, so each load call submits the same runnable instance.
    private final GetRawSerializableResponse _getRawResponseSerializable;
    private final GalleryItemHolder.GalleryItemView _iGalleryParentView;
    private final GalleryItemHolder.ContentLoadListener _iContentLoaded;
    private final GalleryItem _iGalleryItem;

    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public GetRawSerializableResponseLoader(GalleryItemHolder.GalleryItemView iGalleryParentView,
                                    GalleryItem iGalleryItem,
                                    GalleryItemHolder.ContentLoadListener iContentLoaded,
                                    int requestCode) {
        this._iGalleryParentView = iGalleryParentView;
        this._iContentLoaded = iContentLoaded;
        this._iGalleryItem = iGalleryItem;
        String downloadUrl = iGalleryItem.getDownloadUrl(requestCode);
        // The item is passed along so it comes back in the callback as the downloaded object.
        this._getRawResponseSerializable = new GetRawSerializableResponse<>(this,  iGalleryItem, downloadUrl, requestCode);
    }

    @Override
    public AppConfig getSettings() {

        // Returns null when no content listener was given.
        return (_iContentLoaded !=null ? _iContentLoaded.getSettings() : null);
    }

    public void load() {
        // The isDownloading flag on the item prevents a second submission while one is pending: a
        // repeated call only logs a warning.
        if (!_iGalleryItem.isDownloading()) {
            getLogger().debug("Executing Serializable raw response load");
            // The flag is set before the task is queued, so a call arriving while the task is
            // still waiting in the queue is also refused.
            _iGalleryItem.setisDownloading(true);
            // The task is queued on the app's priority executor with Thread.MAX_PRIORITY, which is
            // 10.
            PoolApp.pEx(this._iGalleryParentView.getView().getContext())
                    .execute(_getRawResponseSerializable, Thread.MAX_PRIORITY);
        } else {
            getLogger().warn("Trying to download {} element which is marked as in downloading ",_iGalleryItem.toString());
        }
    }

    public GalleryItemHolder.GalleryItemView getIParenView() {
        return _iGalleryParentView;
    }

    public GalleryItemHolder.ContentLoadListener getIContentLoaded() {
        return _iContentLoaded;
    }

    @Override
    public Context getRRContext() {
        // Depends on the parent view still having its view; the context is taken from that view
        // each time.
        return getIParenView().getView().getContext();
    }

    @Override
    public String getCookies() {

        SessionManager2 sessionManager = getIParenView().getView().getMainViewBaseActivity().getSessionManager();

        // The cookie string is chosen for the user's content language, or the default supported
        // one, taken from the session settings.
        return sessionManager.getCurrentUser().getUserWebPart().getCookieStringForLang(sessionManager.getSettings().getUserContentLangOrDefaultSupported());
    }

    @Override
    public void onError(int requestCode, Serializable data, Exception exception) {}

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getRRContext());
    }

    /**
     * Called when http response arrive in ExecutorProcessor thread!
     *
     * @param requestCode
     * @param httpRawResponse HttpRawResponse response from load
     * @param downloadedDao   Dao item we load to
     */
    @Override
    @NonCallerThread
    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable downloadedDao) {
        // The subclass hook runs first; the flag is cleared only after it returns, so the hook
        // sees the item still marked as downloading.
        onLoaderSerializable( requestCode,  httpRawResponse,  downloadedDao, getIContentLoaded());
        // Null objects and objects that are not gallery items are skipped, so only a GalleryItem
        // has its flag cleared.
        if (downloadedDao!=null && GalleryItem.class.isAssignableFrom(downloadedDao.getClass())) {
            ((GalleryItem) downloadedDao).setisDownloading(false);
        }
    }

    /**
     * Called when http response arrive in ExecutorProcessor thread!
     *
     * @param requestCode
     * @param httpRawResponse HttpRawResponse response from load
     * @param downloadedDao   Dao item we load to
     * @param iContentLoaded
     */
    protected abstract void onLoaderSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable downloadedDao, GalleryItemHolder.ContentLoadListener iContentLoaded);



}
