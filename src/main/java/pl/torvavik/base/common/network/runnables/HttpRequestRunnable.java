package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.AppConfig;

/**
 * Sends one request on the thread that calls run. The response, or the exception, goes to a
 * subclass hook or else to the callback on the UI thread.
 */
public class HttpRequestRunnable implements Runnable {

    public static final int NO_REQ_CODE = -1;

    /**
     * How the request is sent. By default a query is posted and no query means GET.
     */
    public @interface RequestMethod {
        int DEFAULT = 0;
        /**
         * GET, with the query appended to the URL.
         */
        int GET = 2;
        /**
         * As DEFAULT, sent as an XMLHttpRequest of the site's own pages.
         */
        int AJAX = 3;
    }

    private static final String HEADER_X_REQUESTED_WITH = "X-Requested-With";
    private static final String XML_HTTP_REQUEST = "XMLHttpRequest";

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Runs on the requesting thread. Returning true consumes the response, and the callback is not
     * called.
     */
    @NonCallerThread
    protected boolean onRawResponseInternal(int requestCode, HttpRawResponse rawResponse) {
        return false;
    }

    public interface RequestCallback {
        PriorityExecutor getExecutorProcessor();

        Context getRRContext();

        String getCookies();

        AppConfig getSettings();

        /**
         * Called through the executor's UI thread, unless onRawResponseInternal returned true.
         */
        @CallerThread
        void onRawResponse(int requestCode, HttpRawResponse rawResponse);

        /**
         * Called through the executor's UI thread.
         */
        @CallerThread
        void onError(int requestCode, Exception e);
    }

    private final RequestCallback _callback;
    private final String _url;
    private final String _query;
    private final int _requestCode;
    private int _method = RequestMethod.DEFAULT;
    private HttpClient _httpClient;

    public HttpRequestRunnable(@NonNull RequestCallback callback, @NonNull String url, @Nullable String query) {
        this(callback, url, query, NO_REQ_CODE);
    }

    public HttpRequestRunnable(@NonNull RequestCallback callback, @NonNull String url, @Nullable String query, int requestCode) {
        _callback = callback;
        _url = url;
        _query = query;
        _requestCode = requestCode;
    }

    /**
     * @param method one of {@link RequestMethod}
     */
    public HttpRequestRunnable setMethod(@RequestMethod int method) {
        _method = method;
        return this;
    }

    /**
     * Hands this request to the callback's executor.
     */
    public void executeSelfOnProcessor() {
        _callback.getExecutorProcessor().execute(this);
    }

    /**
     * Built once and reused, so appSettings counts only on the first call.
     */
    public HttpClient getHttpClient(AppConfig appSettings) throws InstantiationException {
        if (_httpClient == null) {
            _httpClient = HttpClient.getDefaultRetryTimeoutClient(_callback.getCookies(), appSettings);
        }
        return _httpClient;
    }

    @Override
    public void run() {
        getLogger().debug("Executing run in: {} ...", getClass().getSimpleName());
        try {
            final HttpRawResponse rawResponse = send(getHttpClient(_callback.getSettings()), _method, _url, _query);
            boolean internalCall = onRawResponseInternal(_requestCode, rawResponse);
            if (!internalCall) _callback.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getLogger().debug("dispatching onRawResponse in: {} ...", getClass().getSimpleName());
                    _callback.onRawResponse(_requestCode, rawResponse);
                }
            });
        } catch (final Exception e) {
            // This catches every exception from building the client and from the request.
            _callback.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getLogger().debug("dispatching onError in: {} ...", getClass().getSimpleName());
                    _callback.onError(_requestCode, e);
                }
            });
        }
    }

    /**
     * Sends the request the way the method says. For example GET of "https://h/p" with "a=1"
     * requests "https://h/p?a=1", and "https://h/p?x=0" gives "https://h/p?x=0&a=1".
     */
    static HttpRawResponse send(HttpClient client, @RequestMethod int method, String url, @Nullable String query) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        client.setHeader(HEADER_X_REQUESTED_WITH, method == RequestMethod.AJAX ? XML_HTTP_REQUEST : null);
        if (method == RequestMethod.GET) {
            String getUrl = query != null && !query.isEmpty()
                    ? url + (url.contains(ByteSymbols.QUESTION_STRING) ? ByteSymbols.AMPERSAND_STRING : ByteSymbols.QUESTION_STRING) + query
                    : url;
            return client.getGetAsHttpRaw(getUrl);
        }
        return query != null ? client.postGetAsHttpRaw(url, query) : client.getGetAsHttpRaw(url);
    }
}
