// Stand-in for com.google.android.gms.internal.zzbnm of Google Play services: the (obfuscated) exception
// Firebase Crash throws when it cannot post a log line.
package com.google.android.gms.internal;

public class zzbnm extends RuntimeException {
    public zzbnm(String message) {
        super(message);
    }
}
