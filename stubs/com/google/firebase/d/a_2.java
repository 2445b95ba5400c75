// Stand-in for com.google.firebase.d.a_2, the obfuscated name under which the app also uses
// com.google.firebase.remoteconfig.FirebaseRemoteConfig (c(String) = getString). FirebaseRemoteConfig
// extends it, so one object serves both names.
package com.google.firebase.d;

public abstract class a_2 {

    /** The string value of a key (getString). */
    public String c(String key) {
        return getString(key);
    }

    public abstract String getString(String key);
}
