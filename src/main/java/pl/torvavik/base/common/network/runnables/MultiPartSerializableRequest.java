/*
 * Posts a list of MultiPart parts to the URL as multipart/form-data, using the client that
 * BaseSerializableRequest.run builds and prepares; run then hands the response, or any exception,
 * to the callback on the executor's UI thread along with the request context.
 */
package pl.torvavik.base.common.network.runnables;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.MultiPart;

/**
 * Posts parts as multipart/form-data. The response goes to the callback on the UI thread
 * together with the request context.
 */
public class MultiPartSerializableRequest extends BaseSerializableRequest {

    /**
     * Kept by reference and only read when run sends the request, so changes made to the list
     * before then are what gets posted.
     */
    private final List<MultiPart> _multiParts;

    public MultiPartSerializableRequest(@NonNull GetRawSerializableResponse.RawResponseCallback callback, @NonNull String url,
                                        @NonNull List<MultiPart> multiParts, @Nullable Serializable requestContext, int requestCode) {
        super(callback, requestContext, url, requestCode);
        _multiParts = multiParts;
    }

    @Override
    protected HttpRawResponse request(HttpClient client) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
        // Each MultiPart writes only its own headers and content, and leaves the boundary lines to
        // its caller.
        return client.postMultipart(getUrl(), _multiParts);
    }
}
