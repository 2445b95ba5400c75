package pl.torvavik.base.common.network.http;

/**
 * Called on the worker thread once a request's client is built, before the request is sent, so
 * the caller can adjust the client.
 */
public interface IOnRequestCallback {
    void onRequestBuilt(HttpBaseClient httpClient);
}
