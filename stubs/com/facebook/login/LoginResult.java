// Stand-in for com.facebook.login.LoginResult of the Facebook Android SDK.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken _accessToken;

    public LoginResult(AccessToken accessToken) {
        _accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return _accessToken;
    }
}
