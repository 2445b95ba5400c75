package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.AppConfig;

/**
 * Fetches one page: a query is posted, no query means GET, unless setMethod says otherwise. The
 * response goes to the callback on the UI thread together with the request context.
 *
 * @param <T> type of the request context, which must be Serializable
 */
public class GetRawSerializableResponse<T> extends BaseSerializableRequest {

    private final String _query;
    private int _method = HttpRequestRunnable.RequestMethod.DEFAULT;

    /**
     * @param requestContext handed back with the response; must be Serializable or null
     */
    public GetRawSerializableResponse(@NonNull RawResponseCallback callback, @Nullable T requestContext,
                                      @NonNull String url, @Nullable String query, int requestCode) {
        super(callback, (Serializable) requestContext, url, requestCode);
        _query = query;
    }

    public GetRawSerializableResponse(@NonNull RawResponseCallback callback, @Nullable T requestContext,
                                      @NonNull String url, int requestCode) {
        this(callback, requestContext, url, null, requestCode);
    }

    public GetRawSerializableResponse(@NonNull RawResponseCallback callback, @Nullable T requestContext,
                                      @NonNull String url, @Nullable String query) {
        this(callback, requestContext, url, query, NO_REQ_CODE);
    }

    /**
     * @param method one of {@link HttpRequestRunnable.RequestMethod}
     */
    public GetRawSerializableResponse<T> setMethod(@HttpRequestRunnable.RequestMethod int method) {
        _method = method;
        return this;
    }

    @Override
    protected HttpRawResponse request(HttpClient client) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        return HttpRequestRunnable.send(client, _method, getUrl(), _query);
    }

    /**
     * Supplies the context, cookies and settings of the request and receives its outcome.
     */
    public interface ResponseListener {
        Context getRRContext();

        String getCookies();

        AppConfig getSettings();

        /**
         * Called through the executor's UI thread.
         */
        @CallerThread
        void onRawResponseSerializable(int requestCode, HttpRawResponse rawResponse, Serializable requestContext);

        /**
         * Called through the executor's UI thread.
         */
        @CallerThread
        void onError(int requestCode, Serializable requestContext, Exception e);
    }

    public interface RawResponseCallback extends ResponseListener {
        PriorityExecutor getExecutorProcessor();
    }

    public interface IRawResponseSerializableCallback extends RawResponseCallback {
    }

    /**
     * Wraps a String request context, e.g. the code or query sent.
     */
    public static class AuthCodeParams implements Serializable {

        private final String _params;

        public AuthCodeParams(String params) {
            _params = params;
        }

        /**
         * Returns the value an AuthCodeParams wraps, or the context itself when it is not one, if
         * it is of the given type; otherwise null.
         */
        public static <T> T unwrapWrappedSerializable(Class<T> type, Serializable requestContext) {
            Object value = requestContext instanceof AuthCodeParams ? ((AuthCodeParams) requestContext)._params : requestContext;
            return type.isInstance(value) ? type.cast(value) : null;
        }
    }
}
