/*
 * Fetches link descriptions from the server and passes each parsed WebLink to observers.
 * downloadLink builds an action, language and id query and runs it as a GetRawSerializableResponse
 * on the app's priority executor. The result returns through onRawResponseSerializable, becomes a
 * WebLink, and callObserversForState posts it to the UI thread. Observers in the observers list
 * get every link; pendingObservers holds one-shot observers keyed by link id and is guarded by
 * locking on that map.
 */
package pl.torvavik.os.android.web;

import android.content.Context;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.annotations.threads.MainThread;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;

public class WebLinkLoader implements GetRawSerializableResponse.RawResponseCallback {

    public interface WebLinkObserver {
        void onWebLinkParsed(WebLink webLink);
    }

    public interface Identifiable {
        String getId();
    }

    /**
     * Tags link requests so onRawResponseSerializable can route their responses; responses with
     * any other code are dropped.
     */
    private static final int REQUEST_LINKS = 1;

    private static final String LINKS_URL = URLS.Torvavik.ClientServiceAddresses.GET_ADS_LINKS_URL;

    private final WeakReference<AppConfig> settingsRef;

    private List<WebLinkObserver> observers;

    /**
     * One-shot observers per link id. The whole list for an id is removed when a link with that id
     * arrives, so every caller waiting on that id is served by one response.
     */
    private final Map<String, List<WebLinkObserver>> pendingObservers = new HashMap<>();
    /**
     * A failed request triggers no callback, so pending observers for its id stay queued until a
     * later response carries the same id.
     */
    @Override
    public void onError(int requestCode, Serializable request, Exception e) {

    }

    /**
     * Observers added here stay registered and receive every parsed link, whatever its id.
     */
    public void addOnWebLinkObserver(WebLinkObserver iOnWebLinksObserver) {
        if(observers!=null) {
            observers.add(iOnWebLinksObserver);
        }
    }

    @Override
    public AppConfig getSettings() {
        return settingsRef != null ? settingsRef.get() : null;
    }

    protected Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    private final WeakReference<Context> contextRef;

    public WebLinkLoader(Context context, AppConfig settings) {
        settingsRef =  new WeakReference<>(settings);
        contextRef =  new WeakReference<>(context);
        observers = new ArrayList<>();
    }

    /**
     * The observer receives only the next link parsed for the given id and is then released.
     */
    public void downloadLink(WebLinkObserver iOnWebLinksObserver, String id, String lang) {
        // The map is changed under its own lock, which is the same lock callObserversForState
        // takes when it removes a list.
        synchronized (pendingObservers) {
            List<WebLinkObserver> pending = pendingObservers.get(id);
            if (pending == null) {
                pending = new ArrayList<>();
                pendingObservers.put(id, pending);
            }
            pending.add(iOnWebLinksObserver);
        }
        // Each call starts its own request, even when one for the same id is already running. The
        // first response then serves every observer queued so far.
        downloadLink(id,lang);
    }

    /**
     * For id "7" and lang "pl", the pairs are action=gl, language=pl and id=7. The joined string
     * also goes, wrapped in AuthCodeParams, into the request object from which WebLink later reads
     * the id.
     */
    protected void downloadLink(String id, String lang) {
        String action = UtilsHttp.getPairUnEncoded("action","gl");
        String language = UtilsHttp.getPairUnEncoded("language",lang);
        String actionId = UtilsHttp.getPairUnEncoded("id",id);
        String pairs = UtilsHttp.joinPairs(action,language,actionId);
        GetRawSerializableResponse response =
                new GetRawSerializableResponse<>(this,new GetRawSerializableResponse.AuthCodeParams(pairs),LINKS_URL,pairs,REQUEST_LINKS);
        getExecutorProcessor().execute(response);
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse response, Serializable request) {
        switch (requestCode) {
            case REQUEST_LINKS:
                parseResponseToLinks(response,request);
                break;
        }
    }

    private void parseResponseToLinks(HttpRawResponse response, Serializable request) {
        // The response is not checked here, so observers should test isValid before using the
        // link.
        final WebLink weblink = new WebLink(response,request);
        callObserversForState(REQUEST_LINKS,weblink);
    }

    @Override
    public Context getRRContext() {
        return getContext();
    }

    @Override
    public String getCookies() {
        return null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getContext());
    }

    @MainThread
    protected void callObserversForState(final int state, final Identifiable object) {
        // The permanent observers are copied first so the loop never runs over the live list. Then
        // the pending list for the object's id is appended and released. A null id matches
        // observers queued under a null id, because HashMap accepts a null key.
        if(observers!=null) {
            List<WebLinkObserver> targets = new ArrayList<>(observers);
            synchronized (pendingObservers) {
                List<WebLinkObserver> pending = pendingObservers.remove(object.getId());
                if (pending != null) {
                    targets.addAll(pending);
                }
            }
            for (final WebLinkObserver obs: targets) {
                // deliver the event to the observer on the main thread
                getExecutorProcessor().executeOnUIThread((new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            // Only REQUEST_LINKS delivers anything, and the cast holds because
                            // parseResponseToLinks always passes a WebLink with that state.
                            case REQUEST_LINKS:obs.onWebLinkParsed((WebLink)object);
                        }
                        }
                }));
            }
        }
    }
}
