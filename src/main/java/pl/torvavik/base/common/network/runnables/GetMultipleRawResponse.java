/*
 * Fetches one or more pages over HTTP on a worker thread and reports the list of raw responses, or
 * the first failure, back to a listener. run builds each page URL and sends each request through a
 * lazily created HttpClient. It then either lets a subclass hook consume the outcome or posts the
 * listener callback onto the UI thread through the listener's PriorityExecutor.
 * setRequiredKeyStore, setAllowGet and setRequestCode change what run does, so they belong before
 * execution. Every page reuses the HttpClient, which is built once.
 */
package pl.torvavik.base.common.network.runnables;

import static pl.torvavik.base.common.constrains.constants.ByteSymbols.SLASH_STRING;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.settings.AppConfig;

public class GetMultipleRawResponse implements Runnable {

    /**
     * Request code used by the constructors that take none; it is passed unchanged to every
     * callback.
     */
    public static final int NO_REQ_CODE = -1;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    /**
     * Subclasses may handle the responses on the worker thread. Returning true suppresses the
     * UI-thread dispatch to the listener; the default returns false.
     */
    @NonCallerThread
    protected boolean onMultipleRawResponseInternal(int requestCode, final List<IHttpRawResponse> responses) {
        return false;
    }

    /**
     * Same contract for failures: true means the exception was handled and onError is not posted.
     */
    @NonCallerThread
    protected boolean onErrorInternal(int requestCode, final Exception e) {
        return false;
    }


    public AppConfig getSettings() {
        return _iOnRawResp != null ? _iOnRawResp.getSettings() : null;
    }

    /**
     * Adds the executor that run uses to move callbacks onto the UI thread.
     */
    public interface ExecutorRawResponseListener extends RawResponseListener {

        PriorityExecutor getExecutorProcessor();
    }

    public interface ProgressRawResponseListener extends ExecutorRawResponseListener {
        void hideProgress();

        void showProgress(String message);
    }

    private final ExecutorRawResponseListener _iOnRawResp;
    private final String _url;
    private final String _query;
    private HttpClient _httpClient;

    public String getUrl() {
        return _url;
    }

    public String getQuery() {
        return _query;
    }

    public Context getContext() {
        return _iOnRawResp.getRRContext();
    }

    private int _requestCode;

    public int getRequestCode() {
        return _requestCode;
    }

    public GetMultipleRawResponse setRequestCode(int requestCode) {
        _requestCode = requestCode;
        return this;
    }

    private boolean _requiredKeyStore;

    /**
     * Must be called before the first getHttpClient call, because the key store is set up only
     * when the client is created.
     */
    public GetMultipleRawResponse setRequiredKeyStore() {
        _requiredKeyStore = true;
        return this;
    }

    private boolean requiredKeyStore() {
        return _requiredKeyStore;
    }

    /**
     * Creates the client once from the listener's cookies and the given settings. Later calls
     * return the cached client and ignore appSettings.
     */
    public HttpClient getHttpClient(AppConfig appSettings) throws InstantiationException {
        if (_httpClient == null) {
            _httpClient = HttpClient.getDefaultRetryTimeoutClient(_iOnRawResp.getCookies(), appSettings);
            if (requiredKeyStore()) _httpClient.initializeKeyStore(getContext());
        }
        return _httpClient;
    }

    /**
     * Above zero, pages 1 to _pages are fetched as _url + SLASH_STRING + n; zero or negative
     * fetches the bare _url once.
     */
    private final int _pages;

    /**
     * GET is used only when there is no query and this stays true. Otherwise every page is POSTed
     * with _query, which may then be null.
     */
    boolean _allowGet = true;
    boolean _includeCookies;

    public void setIncludeCookies(boolean includeCookies) {
        _includeCookies = includeCookies;
    }

    public GetMultipleRawResponse(@NonNull ExecutorRawResponseListener iOnRawResp, int pages, @NonNull String url, @Nullable String query, int requestCode) {
        _iOnRawResp = iOnRawResp;
        _url = url;
        _query = query;
        _requestCode = requestCode;
        _pages = pages;
    }

    public void setAllowGet(boolean allowGet) {
        _allowGet = allowGet;
    }

    public GetMultipleRawResponse(@NonNull ExecutorRawResponseListener iOnRawResp, int pages, @NonNull String url) {
        this(iOnRawResp, pages, url, null, NO_REQ_CODE);
    }

    public GetMultipleRawResponse(@NonNull ExecutorRawResponseListener iOnRawResp, int pages, @NonNull String url, int requestCode) {
        this(iOnRawResp, pages, url, null, requestCode);
    }

    public GetMultipleRawResponse(@NonNull ExecutorRawResponseListener iOnRawResp, int pages, @NonNull String url, String query) {
        this(iOnRawResp, pages, url, query, NO_REQ_CODE);
    }

    @Override
    public void run() {
        getLogger().debug("Executing run in: {} and will try download {} pages...", getClass().getSimpleName(), _pages);
        try {
            final List<IHttpRawResponse> rawResponses = new ArrayList<>();
            // For _pages 3 this requests pages 1, 2 and 3 in that order, and the list keeps that
            // order.
            if (_pages > 0) {
                for (int i = 1; i <= _pages; i++) {
                    rawResponses.add(getResponses(i));
                }
            } else {
                rawResponses.add(getResponses(0));
            }
            boolean internalCall = onMultipleRawResponseInternal(_requestCode, rawResponses);
            // Responses are handed over only after every page succeeded; the posted Runnable
            // captures the final list.
            if (!internalCall) _iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getLogger().debug("dispatching onMultipleRawResponse in: {} ...", getClass().getSimpleName());
                    _iOnRawResp.onMultipleRawResponse(_requestCode, rawResponses);

                }
            });
        } catch (final Exception e) {
            boolean internalCall = onErrorInternal(_requestCode, e);
            if (!internalCall) _iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getLogger().debug("dispatching onError in: {} ...", getClass().getSimpleName());
                    _iOnRawResp.onError(_requestCode, e);
                }
            });
        }
    }

    /**
     * Page 0 maps to the base url, so the single-request path in run uses _url unchanged.
     */
    private String getMultipleUrl(int pageNumber) {
        if (pageNumber > 0) {
            return _url + SLASH_STRING + pageNumber;
        }
        return _url;
    }

    private IHttpRawResponse getResponses(int pageNumber) throws InstantiationException, NoSuchAlgorithmException, IOException, KeyManagementException {
            IHttpRawResponse raw;
            if (_query == null && _allowGet) {
                getLogger().debug("do GET page: {} in: {} ...",
                        pageNumber, getClass().getSimpleName());
                raw = getHttpClient(getSettings()).getGetAsHttpRaw(getMultipleUrl(pageNumber));
            } else {
                getLogger().debug("do POST page: {} in: {} ...",
                        pageNumber, getClass().getSimpleName());
                raw = getHttpClient(getSettings()).postGetAsHttpRaw(getMultipleUrl(pageNumber), _query);
            }
            getLogger().debug("adding page: {} in: {} ...",pageNumber, getClass().getSimpleName());
            return raw;

    }


    /**
     * Callbacks the task reports to. onError and onMultipleRawResponse are posted to the UI thread
     * unless a hook claims them, and getCookies and getSettings feed the creation of the
     * HttpClient.
     */
    public interface RawResponseListener {
        Context getRRContext();

        String getCookies();

        AppConfig getSettings();

        @CallerThread
        void onError(int requestCode, Exception e);

        @CallerThread
        void onMultipleRawResponse(int requestCode, List<IHttpRawResponse> responses);
    }
}
