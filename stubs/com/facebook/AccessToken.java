// Stand-in for com.facebook.AccessToken of the Facebook Android SDK.
package com.facebook;

public final class AccessToken {

    private final String _token;

    public AccessToken(String token) {
        _token = token;
    }

    public String getToken() {
        return _token;
    }
}
