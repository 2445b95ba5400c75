package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.os.settings.AppConfig;

/**
 * Sends one request for a task: a query is posted, no query means GET, unless setMethod says
 * otherwise. The response goes to onRawResponseInternal or else to the callback on the UI thread.
 */
public class RawRunnable extends HttpRequestRunnable {

    /**
     * What the request is built with.
     */
    public interface ConfigProvider {
        String getCookies();

        Context getRRContext();

        AppConfig getSettings();
    }

    public interface Callback extends ConfigProvider, RequestCallback {
    }

    public RawRunnable(@NonNull Callback callback, @NonNull String url, @Nullable String query, int requestCode) {
        super(callback, url, query, requestCode);
    }

    @Override
    public RawRunnable setMethod(@RequestMethod int method) {
        super.setMethod(method);
        return this;
    }
}
