package pl.torvavik.base.common.network.runnables;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Fetches one page: GET, or POST when a query is given. The response goes to
 * onRawResponseInternal or else to the listener on the UI thread.
 */
public class GetRawResponse extends HttpRequestRunnable {

    /**
     * Supplies the executor, context, cookies and settings, and receives the response or error.
     */
    public interface RawResponseListener extends RequestCallback {
    }

    public interface Callback extends RawResponseListener {
    }

    public GetRawResponse(@NonNull RawResponseListener listener, @NonNull String url, int requestCode) {
        super(listener, url, null, requestCode);
    }

    public GetRawResponse(@NonNull RawResponseListener listener, @NonNull String url, @Nullable String query) {
        super(listener, url, query);
    }
}
