// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services: keeps the
// context, the added APIs and the connection-failure listener. Play services are not there, so nothing
// connects; the APIs built on it answer locally.
package com.google.android.gms.common.api;

import android.content.Context;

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

    private GoogleApiClient(Builder builder) {
        _context = builder._context;
        _apis = builder._apis;
        _failedListeners = builder._failedListeners;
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
