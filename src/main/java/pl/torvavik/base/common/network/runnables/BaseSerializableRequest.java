package pl.torvavik.base.common.network.runnables;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.IOnRequestCallback;

/**
 * One request sent on the thread that calls run, carrying a Serializable request context that is
 * handed back with the response or the error on the UI thread.
 */
public abstract class BaseSerializableRequest implements Runnable {

    public static final int NO_REQ_CODE = -1;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private final GetRawSerializableResponse.RawResponseCallback _callback;
    private final Serializable _requestContext;
    private final String _url;
    private final int _requestCode;
    private boolean _requiredKeyStore;
    private IOnRequestCallback _onRequestCallback;

    protected BaseSerializableRequest(@NonNull GetRawSerializableResponse.RawResponseCallback callback,
                                      @Nullable Serializable requestContext, @NonNull String url, int requestCode) {
        _callback = callback;
        _requestContext = requestContext;
        _url = url;
        _requestCode = requestCode;
    }

    /**
     * Sends the request with the client built for this run.
     */
    protected abstract HttpRawResponse request(HttpClient client) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException;

    public String getUrl() {
        return _url;
    }

    /**
     * The client then trusts the app's key store too.
     */
    public BaseSerializableRequest setRequiredKeyStore() {
        _requiredKeyStore = true;
        return this;
    }

    /**
     * Called with the client before the request is sent.
     */
    public BaseSerializableRequest setOnRequestCallback(IOnRequestCallback onRequestCallback) {
        _onRequestCallback = onRequestCallback;
        return this;
    }

    /**
     * The callback that processes the response and supplies the executor.
     */
    public GetRawSerializableResponse.RawResponseCallback getRawSerializableProcessor() {
        return _callback;
    }

    /**
     * Hands this request to the callback's executor.
     */
    public void executeSelfOnProcessor() {
        _callback.getExecutorProcessor().execute(this);
    }

    @Override
    public void run() {
        getLogger().debug("Executing run in: {} ...", getClass().getSimpleName());
        try {
            HttpClient client = HttpClient.getDefaultRetryTimeoutClient(_callback.getCookies(), _callback.getSettings());
            if (_requiredKeyStore) client.initializeKeyStore(_callback.getRRContext());
            if (_onRequestCallback != null) _onRequestCallback.onRequestBuilt(client);
            final HttpRawResponse rawResponse = request(client);
            _callback.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getLogger().debug("dispatching onRawResponseSerializable in: {} ...", getClass().getSimpleName());
                    _callback.onRawResponseSerializable(_requestCode, rawResponse, _requestContext);
                }
            });
        } catch (final Exception e) {
            // This catches every exception from building the client and from the request.
            _callback.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getLogger().debug("dispatching onError in: {} ...", getClass().getSimpleName());
                    _callback.onError(_requestCode, _requestContext, e);
                }
            });
        }
    }
}
