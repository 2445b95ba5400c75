// Stand-in for com.google.firebase.auth.AuthResult of the Firebase Auth SDK.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser _user;

    AuthResult(FirebaseUser user) {
        _user = user;
    }

    public FirebaseUser getUser() {
        return _user;
    }
}
