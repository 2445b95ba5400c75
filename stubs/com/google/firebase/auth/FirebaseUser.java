// Stand-in for com.google.firebase.auth.FirebaseUser of the Firebase Auth SDK.
package com.google.firebase.auth;

/**
 * Only a uid and anonymity flag; the real FirebaseUser is abstract with far more.
 */
public class FirebaseUser {

    private final String _uid;
    private final boolean _anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        _uid = uid;
        _anonymous = anonymous;
    }

    public String getUid() {
        return _uid;
    }

    public boolean isAnonymous() {
        return _anonymous;
    }
}
