// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services: keeps the
// context, the added APIs and the connection-failure listener. connect() connects on the main thread
// and disconnect() drops the connection; the APIs built on it answer locally, a call made before then
// once the client has connected, and never on a client that is not connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context _context;
    private final List<Api<?>> _apis;
    private final List<OnConnectionFailedListener> _failedListeners;
    private final List<Runnable> _waiting = new ArrayList<>();
    private boolean _connected;

    private GoogleApiClient(Builder builder) {
        _context = builder._context;
        _apis = builder._apis;
        _failedListeners = builder._failedListeners;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            _connected = true;
            for (Runnable call : _waiting) {
                call.run();
            }
            _waiting.clear();
        });
    }

    public void disconnect() {
        _connected = false;
    }

    /** Answers a call on the main thread, once the client has connected. */
    void whenConnected(Runnable call) {
        if (_connected) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            _waiting.add(call);
        }
    }

    public static final class Builder {
        private final Context _context;
        private final List<Api<?>> _apis = new ArrayList<>();
        private final List<OnConnectionFailedListener> _failedListeners = new ArrayList<>();

        public Builder(Context context) {
            _context = context;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            _failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            _apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
