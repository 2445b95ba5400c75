// Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services: the result of a
// call on a GoogleApiClient, handed to its callback on the main thread once the client has connected.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final GoogleApiClient _client;
    private final R _result;

    public PendingResult(GoogleApiClient client, R result) {
        _client = client;
        _result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        _client.whenConnected(() -> callback.onResult(_result));
    }
}
